/*
 * Operator debug command with two paths. The preset path builds a test board and bakes it against
 * a context with no level. It closes every switch, holds every button, and steps the electrical
 * solver and heat model for a fixed number of ticks, collecting text lines. The stats path resets
 * the shared BoardStats counters and queues a window in the static WINDOWS list. onServerTick must
 * be called every server tick to close due windows and send averages to the source that asked.
 */
package io.github.galranex.voltworks.board;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.Thermal;
import io.github.galranex.voltworks.circuits.circuitboard.BakedCircuit;
import io.github.galranex.voltworks.circuits.components.ButtonComponent;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.components.ConnectorComponent;
import io.github.galranex.voltworks.circuits.components.SwitchComponent;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.ConstantProperty;
import io.github.galranex.voltworks.circuits.schematic.BoardContext;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /boardtest} (operators):
 * <ul>
 *     <li>{@code /boardtest <preset>} builds a {@link TestBoards} preset, closes its switches and holds its buttons,
 *     simulates it for {@value #TEST_TICKS} ticks with its pin supplies (off-world: the board has no level) and
 *     reports pins, parts and heat;</li>
 *     <li>{@code /boardtest stats [ticks]} resets {@link BoardStats} and, that many server ticks later, reports the
 *     time the world's boards took.</li>
 * </ul>
 */
public final class BoardTestCommand {
    /**
     * Each test tick runs MICRO_TICKS electrical sub-steps before one thermal tick, so one run is
     * 40 × 10 = 400 solver sub-steps.
     */
    public static final int TEST_TICKS = 40;
    public static final int MICRO_TICKS = 10;
    /**
     * Window length used when /boardtest stats is given no tick count.
     */
    public static final int DEFAULT_STATS_TICKS = 100;

    /**
     * source receives the report, and endTick is the game time at which the window may close.
     */
    private record StatsWindow(CommandSourceStack source, long endTick) {
    }

    /**
     * Several windows can be open at once, but all read the same BoardStats totals. Starting a new
     * window resets the counters for any window still running.
     */
    private static final List<StatsWindow> WINDOWS = new ArrayList<>();

    private BoardTestCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Needs permission level 2. The stats window length is limited to 1 to 72000 ticks.
        dispatcher.register(Commands.literal("boardtest")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("stats")
                        .executes(ctx -> startStats(ctx.getSource(), DEFAULT_STATS_TICKS))
                        .then(Commands.argument("ticks", IntegerArgumentType.integer(1, 72000))
                                .executes(ctx -> startStats(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "ticks")))))
                .then(Commands.argument("preset", StringArgumentType.word())
                        .executes(BoardTestCommand::runPreset)));
    }

    private static int runPreset(CommandContext<CommandSourceStack> ctx) {
        return runPreset(ctx.getSource(), StringArgumentType.getString(ctx, "preset"));
    }

    /**
     * A RuntimeException from TestBoards.build is logged. Both a throw and a null result lead to
     * the same failure message listing TestBoards.NAMES, and the caller gets null.
     */
    private static @Nullable TestBoards.Preset build(CommandSourceStack source, String name) {
        TestBoards.Preset preset = null;
        try {
            // Component ids in a preset are looked up in the mod's own namespace through
            // Voltworks.asResource.
            preset = TestBoards.build(name, id -> ComponentRegistry.get(Voltworks.asResource(id)));
        } catch (RuntimeException e) {
            Voltworks.LOGGER.warn("Board preset {} failed to build", name, e);
        }
        if (preset == null)
            source.sendFailure(Component.literal("Unknown board preset '" + name + "'. Presets: " + String.join(", ", TestBoards.NAMES)));
        return preset;
    }

    /** Simulates one preset and reports; returns 1 on success, 0 for an unknown preset. */
    public static int runPreset(CommandSourceStack source, String name) {
        TestBoards.Preset preset = build(source, name);
        if (preset == null) return 0;
        // Only the source's block position is used, and only as the board's reported position.
        List<String> lines = simulate(preset, BlockPos.containing(source.getPosition()));
        source.sendSuccess(() -> Component.literal("Board test '" + name + "'").withStyle(ChatFormatting.GOLD), false);
        for (String line : lines) source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    /** Runs a preset off-world for {@value #TEST_TICKS} ticks; returns the report lines. */
    public static List<String> simulate(TestBoards.Preset preset, BlockPos pos) {
        // level() returns null so the board runs off-world, while pos() still reports the given
        // position.
        BoardContext context = new BoardContext() {
            @Override
            public @Nullable Level level() {
                return null;
            }

            @Override
            public BlockPos pos() {
                return pos;
            }
        };
        BakedCircuit baked = BakedCircuit.from(preset.schematic(), context);
        // Set before any tick so every thermal unit starts at the standard temperature.
        baked.setAmbientTemperature(Thermal.STANDARD_TEMPERATURE);
        BoardSim sim = new BoardSim(baked, null);
        List<String> lines = new ArrayList<>();
        StringBuilder supplies = new StringBuilder("supplies:");
        for (var supply : preset.supplies()) {
            // A supply for pin 0, or for a pin at or beyond sim.pins, is not applied but still
            // appears in the supplies line.
            if (supply.pin() > 0 && supply.pin() < sim.pins) sim.pinU[supply.pin()] = supply.volts();
            supplies.append(String.format(Locale.ROOT, " pin%d=%s V", supply.pin(), num(supply.volts())));
        }
        lines.add(supplies.toString());
        // operate the controls: close switches, hold buttons down
        for (var placed : baked.components) {
            // use is called only on switches whose STATE is false, so switches already closed are
            // left untouched.
            if (placed.component instanceof SwitchComponent sw && !placed.get(SwitchComponent.STATE))
                sw.use(context, placed, null);
        }
        List<String> burnt = new ArrayList<>();
        // The timing covers the whole tick loop, including the button presses and the formatting
        // of burnt lines.
        long t0 = System.nanoTime();
        // Buttons release after PRESS_TICKS (20), which is less than the 40 test ticks. Pressing
        // any button not currently PRESSED, before the first tick and after every tick, keeps them
        // held for the whole run.
        holdButtons(baked, context);
        for (int tick = 0; tick < TEST_TICKS; tick++) {
            sim.standaloneTick(MICRO_TICKS);
            // baked.tick returns the units that burnt during this tick. Ticks are reported
            // counting from 1.
            for (var unit : baked.tick(1f)) burnt.add(String.format(Locale.ROOT, "%s burnt at tick %d",
                    describe(unit.getComponent()), tick + 1));
            holdButtons(baked, context);
        }
        // Nanoseconds are divided by 1000 with integer division, so the microsecond count is
        // truncated.
        long micros = (System.nanoTime() - t0) / 1000;
        // Pins are listed from 1, the same range the supply loop applies.
        for (int k = 1; k < sim.pins; k++)
            lines.add(String.format(Locale.ROOT, "pin %d: %s V, %s A", k, num(sim.pinU[k]), num(sim.pinCurrent(k))));
        for (var placed : baked.components) {
            // Connectors are left out of the part list because the pin lines already cover them.
            if (placed.component instanceof ConnectorComponent) continue;
            lines.add(partLine(baked, placed));
        }
        lines.addAll(burnt);
        lines.add(String.format(Locale.ROOT, "%d ticks × %d sub-ticks in %d µs, %s, %d bad steps",
                TEST_TICKS, MICRO_TICKS, micros, sim.converged ? "converged" : "NOT converged", sim.badSteps));
        return lines;
    }

    private static void holdButtons(BakedCircuit baked, BoardContext context) {
        for (var placed : baked.components) {
            if (placed.component instanceof ButtonComponent button && !placed.get(ButtonComponent.PRESSED))
                button.use(context, placed, null);
        }
    }

    private static String describe(PlacedComponent placed) {
        // Registry path plus grid position, for example "button@3,4".
        return ComponentRegistry.getId(placed.component).getPath() + "@" + placed.x + "," + placed.y;
    }

    private static String partLine(BakedCircuit baked, PlacedComponent placed) {
        StringBuilder sb = new StringBuilder(describe(placed)).append(':');
        for (var wire : placed.wires) {
            sb.append(String.format(Locale.ROOT, " [%s A, %s V]", num(wire.current()), num(wire.potentialDifference())));
        }
        for (ComponentProperty<?> prop : placed.component.getProperties()) {
            String path = prop.id().getPath();
            // Constant ratings and cosmetic properties are skipped, so only state that changes
            // during the run is printed.
            if (prop instanceof ConstantProperty || path.equals("label") || path.equals("color") || path.equals("orientation")
                    || path.equals("mirrored")) continue;
            sb.append(' ').append(path).append('=').append(placed.getString(prop));
        }
        // A component can own several thermal units, and each unit's temperature is appended.
        for (var unit : baked.thermalUnits) {
            if (unit.getComponent() == placed)
                sb.append(String.format(Locale.ROOT, " T=%.1f°C", unit.getTemperature()));
        }
        int light = BoardLights.lightOf(placed);
        if (light > 0) sb.append(" light=").append(light);
        if (placed.destroyed) sb.append(" BURNT");
        return sb.toString();
    }

    private static String num(double v) {
        // The ternary is typed double, so 0 and -0.0 both print as "0.0", and NaN or Infinity
        // print as themselves. Other values get four significant digits: 12.3456 gives "12.35" and
        // 1234567 gives "1.235e+06".
        if (v == 0 || !Double.isFinite(v)) return String.valueOf(v == 0 ? 0 : v);
        return String.format(Locale.ROOT, "%.4g", v);
    }

    private static int startStats(CommandSourceStack source, int ticks) {
        // The window end is measured in the game time of the source's level.
        long now = source.getLevel().getGameTime();
        BoardStats.reset(now);
        WINDOWS.add(new StatsWindow(source, now + ticks));
        source.sendSuccess(() -> Component.literal("Measuring boards for " + ticks + " ticks"), false);
        return 1;
    }

    /** Closes finished stats windows and reports them. */
    public static void onServerTick(ServerTickEvent.Post event) {
        if (WINDOWS.isEmpty()) return;
        for (var it = WINDOWS.iterator(); it.hasNext(); ) {
            var window = it.next();
            // Each window is compared against the game time of its own source's level.
            long now = window.source().getLevel().getGameTime();
            if (now < window.endTick()) continue;
            it.remove();
            // The span is never below 1, which keeps the division finite. It counts from
            // BoardStats.startTick, so with overlapping windows it covers only the time since the
            // latest reset.
            long span = Math.max(1, now - BoardStats.startTick);
            long boardTicks = BoardStats.BOARD_TICKS.sum();
            double mainUs = BoardStats.MAIN_NS.sum() / 1000.0;
            double simUs = BoardStats.SIM_NS.sum() / 1000.0;
            String text = String.format(Locale.ROOT,
                    "Boards over %d ticks: %d board ticks, %.1f µs per game tick (%.1f µs solving), %.1f µs per board tick",
                    span, boardTicks, mainUs / span, simUs / span, boardTicks == 0 ? 0 : mainUs / boardTicks);
            window.source().sendSuccess(() -> Component.literal(text), false);
        }
    }
}
