/*
 * Defines the server config spec in a static block. It holds top-level entries for overheating,
 * relay holding current and fan cooling, plus grouped limits for wall wires, cable reels, factory
 * lights and battery banks. Each getter repeats its builder default as a literal for the unloaded
 * case, so a default changed in the builder must also be changed in the matching getter.
 * reelCapacity is the one getter that combines two entries.
 */
package io.github.galranex.voltworks;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server settings. Each getter falls back to its default while the config is
 * not loaded.
 */
public final class VoltworksConfig {

    /**
     * Registered by Voltworks as the SERVER config.
     */
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.BooleanValue OVERHEATING;
    private static final ModConfigSpec.DoubleValue HOLDING_CURRENT;
    private static final ModConfigSpec.DoubleValue FAN_COOLING;
    private static final ModConfigSpec.DoubleValue WALL_WIRE_MAX_LENGTH;
    private static final ModConfigSpec.DoubleValue WALL_WIRE_MAX_LEAD;
    private static final ModConfigSpec.IntValue WALL_WIRE_MAX_POINTS;
    private static final ModConfigSpec.DoubleValue REEL_SPOOL_LENGTH;
    private static final ModConfigSpec.IntValue REEL_CAPACITY_SPOOLS;
    private static final ModConfigSpec.IntValue FACTORY_LIGHT_RANGE;

    /** Extra per-block capacity for each doubling of a battery bank's size. */
    private static final ModConfigSpec.DoubleValue BATTERY_BANK_BONUS;

    /** Highest per-block capacity multiplier of a battery bank. */
    private static final ModConfigSpec.DoubleValue BATTERY_BANK_MAX;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Entries defined before any push sit at the root of the toml rather than inside a
        // section.
        OVERHEATING = builder
                .comment("Board parts heat up and burn when overloaded.")
                .define("overheating", true);

        // The upper bound of 0.99 keeps the holding fraction strictly below 1, so the holding
        // current is always less than the full pull-in current.
        HOLDING_CURRENT = builder
                .comment("Fraction of the pull-in current that keeps a board relay closed.")
                .defineInRange("holdingCurrentPercent", 0.9, 0.01, 0.99);

        FAN_COOLING = builder
                .comment("Cooling multiplier applied to boards in an encased fan's air stream (multiplied by rotational speed).")
                .defineInRange("encasedFanCooling", 0.01, 0.0, 10.0);

        builder.push("wallWires");
        // Only this mod-wide limit is returned by wallWireMaxLength. The wire type's own limit
        // mentioned in the comment is applied by whatever reads both values.
        WALL_WIRE_MAX_LENGTH = builder
                .comment("Longest wall wire in blocks, measured along its route. The wire type's own limit also applies.")
                .defineInRange("maxLength", 64.0, 1.0, 512.0);
        WALL_WIRE_MAX_LEAD = builder
                .comment("Longest straight piece between a connector and the first or last point on a face.")
                .defineInRange("maxLead", 2.0, 0.5, 8.0);
        WALL_WIRE_MAX_POINTS = builder
                .comment("Most points a player can click for one wall wire.")
                .defineInRange("maxPoints", 64, 1, 512);
        builder.pop();

        builder.push("cableReel");
        // With the defaults, 16 blocks per spool times 4 spools gives the 64-block capacity that
        // reelCapacity reports.
        REEL_SPOOL_LENGTH = builder
                .comment("Blocks of wire one spool winds into a cable reel. A loose wire item is this divided by Electro Energetics' wireItemsPerSpool.")
                .defineInRange("spoolLength", 16.0, 1.0, 256.0);
        REEL_CAPACITY_SPOOLS = builder
                .comment("How many spools of wire a cable reel holds.")
                .defineInRange("capacitySpools", 4, 1, 64);
        builder.pop();

        builder.push("factoryLight");
        FACTORY_LIGHT_RANGE = builder
                .comment("How many blocks below a lit factory light get lit too.")
                .defineInRange("range", 16, 0, 64);
        builder.pop();

        builder.push("battery");
        // Both battery entries are raw numbers. How the bonus per doubling is combined with the
        // maximum multiplier is left to the callers of the two getters.
        BATTERY_BANK_BONUS = builder
                .comment("Extra capacity per block for each doubling of a battery bank's size.")
                .defineInRange("bankBonusPerDoubling", 0.25, 0.0, 2.0);
        BATTERY_BANK_MAX = builder
                .comment("Highest per-block capacity multiplier of a battery bank.")
                .defineInRange("maxBankMultiplier", 4.0, 1.0, 16.0);
        builder.pop();

        SPEC = builder.build();
    }

    private VoltworksConfig() {}

    public static boolean overheating() {
        // The check is inverted compared with the other getters: before load this returns true,
        // matching the builder default, so overheating counts as on until the config says
        // otherwise.
        return !SPEC.isLoaded() || OVERHEATING.get();
    }

    public static float fanCoolingStrength() {
        // floatValue narrows the stored double for float-based callers. The 0.01f fallback mirrors
        // the builder default.
        return SPEC.isLoaded() ? FAN_COOLING.get().floatValue() : 0.01f;
    }

    public static double wallWireMaxLength() {
        return SPEC.isLoaded() ? WALL_WIRE_MAX_LENGTH.get() : 64.0;
    }

    public static double wallWireMaxLead() {
        return SPEC.isLoaded() ? WALL_WIRE_MAX_LEAD.get() : 2.0;
    }

    public static int wallWireMaxPoints() {
        return SPEC.isLoaded() ? WALL_WIRE_MAX_POINTS.get() : 64;
    }

    /** Blocks of wire one spool winds into a cable reel. */
    public static double reelSpoolLength() {
        return SPEC.isLoaded() ? REEL_SPOOL_LENGTH.get() : 16.0;
    }

    /** Blocks of wire a full cable reel holds: spool length * capacity. */
    public static double reelCapacity() {
        // Each factor falls back on its own, so before load the result is 16.0 * 4 = 64.0. With
        // spoolLength 32 and capacitySpools 2 it is also 64.0.
        return reelSpoolLength() * (SPEC.isLoaded() ? REEL_CAPACITY_SPOOLS.get() : 4);
    }

    public static int factoryLightRange() {
        return SPEC.isLoaded() ? FACTORY_LIGHT_RANGE.get() : 16;
    }

    public static double batteryBankBonus() {
        return SPEC.isLoaded() ? BATTERY_BANK_BONUS.get() : 0.25;
    }

    public static double batteryBankMaxMultiplier() {
        return SPEC.isLoaded() ? BATTERY_BANK_MAX.get() : 4.0;
    }

    /**
     * Uses the same narrowing and fallback pattern as fanCoolingStrength. The 0.9f fallback
     * matches the builder default.
     */
    public static float holdingCurrentPercent() { return SPEC.isLoaded() ? HOLDING_CURRENT.get().floatValue() : 0.9f; }
}
