/*
 * Defines the client config spec. It holds trace colours for the circuit design table and a toggle
 * for flat wall-wire placement, all built once in a static block under two toml sections. The
 * boolean getters return false until the spec has loaded, while the colour getters combine four
 * channel values into one packed int. setWallMode updates the toggle and saves it to disk.
 */
package io.github.galranex.voltworks;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-only settings.
 */
public final class VoltworksClientConfig {

    /**
     * Created at class load by the static block below. Voltworks passes it to registerConfig as
     * the CLIENT config.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue HIGH_CONTRAST_TRACES;
    /**
     * Channels for front (top) traces. The TOP_BEHIND alpha reuses the same red, green and blue
     * for a dimmer variant.
     */
    private static final ModConfigSpec.IntValue RED_TOP;
    private static final ModConfigSpec.IntValue GREEN_TOP;
    private static final ModConfigSpec.IntValue BLUE_TOP;
    private static final ModConfigSpec.IntValue ALPHA_TOP;
    private static final ModConfigSpec.IntValue ALPHA_TOP_BEHIND;

    /** Whether wire spools lay wires flat on block faces instead of hanging them. */
    private static final ModConfigSpec.BooleanValue WALL_WIRE_MODE;
    /**
     * Channels for back (bottom) traces, paired the same way with ALPHA_BOTTOM_BEHIND.
     */
    private static final ModConfigSpec.IntValue RED_BOTTOM;
    private static final ModConfigSpec.IntValue GREEN_BOTTOM;
    private static final ModConfigSpec.IntValue BLUE_BOTTOM;
    private static final ModConfigSpec.IntValue ALPHA_BOTTOM;
    private static final ModConfigSpec.IntValue ALPHA_BOTTOM_BEHIND;

    static {
        // Each push must be matched by a pop before build(). The pairs nest the entries under
        // [circuitDesignTable] and [wallWires] in the client toml.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("circuitDesignTable");
        HIGH_CONTRAST_TRACES = builder
                .comment("Higher contrast between traces in the circuit editor")
                .define("HighContrastTraces", false);
        // Every channel is limited to 0..255 so it fits the 8 bits that argb gives it. The
        // defaults make front traces opaque red and back traces opaque green.
        RED_TOP = builder.comment("Amount of red in traces").defineInRange("traceRedTop", 255, 0, 255);
        GREEN_TOP = builder.comment("Amount of green in traces") .defineInRange("traceGreenTop", 0, 0, 255);
        BLUE_TOP = builder.comment("Amount of blue in traces").defineInRange("traceBlueTop", 0, 0, 255);
        ALPHA_TOP = builder.comment("Amount of alpha in traces").defineInRange("traceAlphaTop", 255, 0, 255);
        ALPHA_TOP_BEHIND = builder.comment("Amount of alpha in traces") .defineInRange("traceAlphaTopBehind", 128, 0, 255);
        RED_BOTTOM = builder.comment("Amount of red in traces") .defineInRange("traceRedBottom", 0, 0, 255);
        GREEN_BOTTOM = builder.comment("Amount of green in traces") .defineInRange("traceGreenBottom", 255, 0, 255);
        BLUE_BOTTOM = builder.comment("Amount of blue in traces") .defineInRange("traceBlueBottom", 0, 0, 255);
        ALPHA_BOTTOM = builder.comment("Amount of alpha in traces on the back") .defineInRange("traceAlphaBottom", 255, 0, 255);
        ALPHA_BOTTOM_BEHIND = builder .comment("Amount of alpha in traces on the back") .defineInRange("traceAlphaBottomBehind", 128, 0, 255);
        builder.pop();

        builder.push("wallWires");
        WALL_WIRE_MODE = builder
                .comment("Wire spools lay wires flat on block faces (WALL mode) instead of hanging them. Toggled in game with the wire mode key.")
                .define("wallMode", false);
        builder.pop();

        SPEC = builder.build();
    }

    private VoltworksClientConfig() {}

    /**
     * Returns false before load rather than calling get() on an unloaded spec.
     */
    public static boolean wallMode() {
        return SPEC.isLoaded() && WALL_WIRE_MODE.get();
    }

    public static void setWallMode(boolean wall) {
        // A toggle made before the config loads is dropped here, not queued.
        if (!SPEC.isLoaded()) return;
        WALL_WIRE_MODE.set(wall);
        // .set() only updates the in-memory value; save() writes the client toml.
        WALL_WIRE_MODE.save();
    }

    public static boolean highContrast() {
        return SPEC.isLoaded() && HIGH_CONTRAST_TRACES.get();
    }

    /**
     * Packs the channels as 0xAARRGGBB. For example, alpha 255, red 255, green 0, blue 0 gives
     * 0xFFFF0000. An alpha of 128 or more sets the sign bit, so the int is negative.
     */
    private static int argb(ModConfigSpec.IntValue alpha, ModConfigSpec.IntValue red, ModConfigSpec.IntValue green, ModConfigSpec.IntValue blue) {
        return alpha.get() << 24 | red.get() << 16 | green.get() << 8 | blue.get();
    }

    public static int activeFront() { return argb(ALPHA_TOP, RED_TOP, GREEN_TOP, BLUE_TOP); }
    public static int activeBack() { return argb(ALPHA_BOTTOM, RED_BOTTOM, GREEN_BOTTOM, BLUE_BOTTOM); }
    /**
     * The non-active colours swap in the BEHIND alpha, 128 by default, so front() gives 0x80FF0000
     * where activeFront() gives 0xFFFF0000.
     */
    public static int front() { return argb(ALPHA_TOP_BEHIND, RED_TOP, GREEN_TOP, BLUE_TOP); }
    public static int back() { return argb(ALPHA_BOTTOM_BEHIND, RED_BOTTOM, GREEN_BOTTOM, BLUE_BOTTOM); }
}
