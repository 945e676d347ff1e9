/*
 * Drives the /boardtest command as an operator player and reads numbers back out of the chat lines
 * it sends, so that each board preset is checked against the current, voltage or burn state its
 * circuit should reach. It also bakes preset schematics and runs them directly through BoardSim
 * and BakedCircuit. That proves a schematic survives a round trip through NBT without any change
 * in its simulated behaviour, and it pins down the thermal rule by which a resistor burns. The
 * overheating config option is switched by reflection there and set back on in a finally block.
 */
package io.github.galranex.voltworks.board;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.circuits.circuitboard.BakedCircuit;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.Thermal;
import io.github.galranex.voltworks.circuits.components.RelayComponent;
import io.github.galranex.voltworks.circuits.components.ResistorComponent;
import io.github.galranex.voltworks.circuits.components.SwitchComponent;
import io.github.galranex.voltworks.circuits.schematic.BoardContext;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.sim.node.FloatingNode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

class BoardTestCommandTest {
    /** Runs a command as the (operator) player; returns its result and leaves the messages on the player. */
    private static int run(ServerPlayer p, String command) {
        var host = Play.host();
        // Clearing first means value and saw look only at the lines this command sends.
        p.receivedMessages.clear();
        // The source runs at permission level 2, positioned at the player and with the player as
        // its entity; the dispatcher accepts the leading slash in the command text.
        var source = new CommandSourceStack(CommandSource.NULL, p.position(), Vec2.ZERO, host.level, 2,
                p.getName().getString(), p.getDisplayName(), host.server, p);
        return host.server.getCommands().performPrefixedCommand(source, command);
    }

    /** The number after {@code key} on the report line that starts with {@code prefix}. */
    private static double value(ServerPlayer p, String prefix, String key) {
        for (Component c : p.receivedMessages) {
            String line = c.getString();
            if (!line.startsWith(prefix)) continue;
            // The number is the run of digits, minus signs, dots and e right after the quoted key,
            // so a line holding "gauge_reading=0.12" yields 0.12; the first matching line wins.
            Matcher m = Pattern.compile(Pattern.quote(key) + "([-0-9.e]+)").matcher(line);
            if (m.find()) return Double.parseDouble(m.group(1));
        }
        // Listing every received line in the failure shows at once how the report differed.
        throw new AssertionError(prefix + " … " + key + " not in " + p.receivedMessages.stream().map(Component::getString).toList());
    }

    private static boolean saw(ServerPlayer p, String text) {
        return p.receivedMessages.stream().anyMatch(c -> c.getString().contains(text));
    }

    @Test
    void everyPresetReportsItsPhysics() {
        ServerPlayer p = Play.player(new BlockPos(4010, 64, 10));
        for (String name : TestBoards.NAMES) {
            assertEquals(1, run(p, "/boardtest " + name), name);
            assertTrue(saw(p, "Board test '" + name + "'") && saw(p, ", converged"), name);
            // The default branch fails for any name in NAMES without a case here, so a new preset
            // has to bring its own expectations.
            switch (name) {
                case "relay" -> {
                    // The expected coil current is 12 / 67.5 ≈ 0.178 A, read as the first number
                    // after "[" on the switch's line.
                    assertEquals(12 / 67.5, value(p, "switch@", "["), 0.002);  // coil current through the switch
                    assertTrue(saw(p, "relay_state=true"));
                    assertTrue(value(p, "light_bulb@", "light=") > 0);
                }
                case "gauge" -> {
                    assertEquals(0.12, value(p, "current_gauge@", "gauge_reading="), 1e-3);
                    assertEquals(12, value(p, "voltage_gauge@", "gauge_reading="), 0.01);
                }
                case "fuse" -> {
                    // value reads the figure right after "V, " on the pin 1 line; the same key
                    // serves the fuse, overheat, vfet and triode cases.
                    assertEquals(0.8, value(p, "pin 1:", "V, "), 0.005);
                    assertTrue(saw(p, "fuse_state=closed") && !saw(p, "BURNT"));
                }
                case "overheat" -> {
                    assertTrue(saw(p, "resistor@5,6 burnt at tick") && saw(p, "BURNT"));
                    // Once the resistor has burnt, that figure must be zero.
                    assertEquals(0, value(p, "pin 1:", "V, "), 1e-9);
                }
                // zero gate bias: the normally-on vfet passes about 0.11 A of the 0.12 A
                case "vfet" -> assertEquals(0.11, value(p, "pin 1:", "V, "), 0.005);
                // the tube conducts (less than the 0.025 A of the bare resistor); its 6 V heater draws 5 W
                case "triode" -> {
                    double plate = value(p, "pin 1:", "V, ");
                    assertTrue(plate > 0.005 && plate < 0.025, "plate " + plate);
                    // 5 W drawn at 6 V gives 5 / 6 ≈ 0.833 on the pin 2 line.
                    assertEquals(5 / 6.0, value(p, "pin 2:", "V, "), 0.01);
                }
                case "controls" -> assertTrue(value(p, "light_bulb@", "light=") > 0);
                default -> throw new AssertionError("no expectation for " + name);
            }
        }
        // An unknown preset name makes the command return 0 and send an error line.
        assertEquals(0, run(p, "/boardtest nosuch"));
        assertTrue(saw(p, "Unknown board preset 'nosuch'"));
    }

    @Test
    void statsReportWhenTheirWindowEnds() {
        ServerPlayer p = Play.player(new BlockPos(4040, 64, 40));
        // The 3 is the window in ticks: after two ticks no report may have appeared, and it must
        // come with the third.
        assertEquals(1, run(p, "/boardtest stats 3"));
        Play.ticks(2);
        assertTrue(!saw(p, "Boards over"), "reported early");
        Play.ticks(1);
        assertTrue(saw(p, "Boards over 3 ticks: "), p.receivedMessages.toString());
    }

    /** Bakes and runs a schematic for 40 ticks as a board does; returns every wire current and burnt flag. */
    private static List<Double> simulate(CircuitSchematic schematic, List<TestBoards.Supply> supplies) {
        // The context has no level, only a fixed position, so baking needs no placed board.
        BakedCircuit baked = BakedCircuit.from(schematic, new BoardContext() {
            @Override public Level level() { return null; }
            @Override public BlockPos pos() { return new BlockPos(4020, 64, 20); }
        });
        // BoardSim gets null in place of a device, and the preset's supplies are written straight
        // into pinU by pin index.
        BoardSim sim = new BoardSim(baked, null);
        for (var s : supplies) sim.pinU[s.pin()] = s.volts();
        // Each of the 40 ticks calls standaloneTick(10) and then baked.tick(1f), in the same order
        // on every run, so two runs of equal schematics give equal lists.
        for (int t = 0; t < 40; t++) {
            sim.standaloneTick(10);
            baked.tick(1f);
        }
        // The flat list holds, per component in order, each wire's current followed by 1.0 or 0.0
        // for destroyed, so one list equality compares the whole end state.
        List<Double> out = new ArrayList<>();
        for (PlacedComponent placed : baked.components) {
            for (var wire : placed.wires) out.add(wire.current());
            out.add(placed.destroyed ? 1.0 : 0.0);
        }
        return out;
    }

    @Test
    void schematicSurvivesNbt() {
        Play.player(new BlockPos(4020, 64, 20));
        var registries = Play.level().registryAccess();
        for (String name : List.of("relay", "gauge", "overheat")) {
            TestBoards.Preset preset = TestBoards.build(name, id -> ComponentRegistry.get(Voltworks.asResource(id)));
            CircuitSchematic original = preset.schematic();
            original.setName(name);
            // Switches are turned on before saving, so a non-default property value has to survive
            // the round trip.
            for (var placed : original.components())
                if (placed.component instanceof SwitchComponent) placed.set(SwitchComponent.STATE, true);
            CompoundTag tag = original.serializeSafeNbt(registries);
            CircuitSchematic copy = CircuitSchematic.fromNbt(registries, tag);

            assertEquals(name, copy.getName());
            assertEquals(original.components().size(), copy.components().size());
            // Comparing part by part by index also checks that the copy keeps the original's
            // order.
            for (int i = 0; i < copy.components().size(); i++) {
                PlacedComponent a = original.components().get(i), b = copy.components().get(i);
                assertEquals(a.uuid, b.uuid);
                assertEquals(a.toString(), b.toString());
            }
            List<Double> expected = simulate(original, preset.supplies());
            // The copy's simulation must equal the original's exactly, with no tolerance.
            assertEquals(expected, simulate(copy, preset.supplies()), name);
            if (name.equals("relay")) {
                // Index 3 is the relay in that preset's part order.
                assertTrue(copy.components().get(3).get(RelayComponent.STATE));   // pulled in by 9 V threshold
                assertEquals(9f, copy.components().get(3).get(RelayComponent.THRESHOLD_VOLTAGE));
            }
        }
    }

    @Test
    void thermalBurnRule() {
        Play.player(new BlockPos(4030, 64, 30));
        try {
            for (double volts : new double[]{20, 6.3, -20}) {   // 40 W, 3.97 W, 40 W with overheating off; 10 Ω rated 5 W at 150 °C
                overheating(volts > 0);
                BoardSketch sketch = new BoardSketch(id -> ComponentRegistry.get(Voltworks.asResource(id)));
                PlacedComponent r = sketch.place("resistor", 5, 6, ResistorComponent.RESISTANCE, 10f);
                // The resistor is the only part, and its heat is read from thermal unit 0.
                BakedCircuit baked = BakedCircuit.from(sketch.schematic, null);
                baked.setAmbientTemperature(Thermal.STANDARD_TEMPERATURE);
                var wire = r.wires.get(0);
                ((FloatingNode) wire.getA()).setVoltage(volts);
                int hot = 0, burntAt = -1;
                // Runs up to 400 ticks and stops on the first tick whose result is non-empty,
                // which is recorded as burntAt.
                for (int t = 1; t <= 400 && burntAt < 0; t++) {
                    wire.update();
                    if (!baked.tick(1f).isEmpty()) burntAt = t;
                    // hot counts consecutive ticks above MAX_TEMPERATURE and drops to 0 on any
                    // tick that is not above it, so it holds the length of the last unbroken hot
                    // run.
                    hot = baked.thermalUnits.get(0).getTemperature() > ResistorComponent.MAX_TEMPERATURE ? hot + 1 : 0;
                }
                if (volts == 20) {   // burns on the tick after OVERHEAT_TICKS ticks too hot, and then conducts nothing
                    // The burning tick is itself hot, so OVERHEAT_TICKS hot ticks plus the tick
                    // that burns give OVERHEAT_TICKS + 1.
                    assertEquals(Thermal.OVERHEAT_TICKS + 1, hot, "burnt at " + burntAt);
                    assertTrue(r.destroyed && wire.isBroken());
                    // A fresh update after burning must show no current through the broken wire.
                    wire.update();
                    assertEquals(0, wire.current());
                } else if (volts < 0) {
                    assertEquals(-1, burntAt);
                    // With overheating off it never burns: it passes 1000 °C while still carrying
                    // about −2 A, that is −20 V over 10 Ω.
                    assertTrue(baked.thermalUnits.get(0).getTemperature() > 1000 && wire.current() < -1.99);
                } else {             // under its rating it settles below 150 °C and holds
                    assertEquals(-1, burntAt);
                    // 3.969 W × 128 / 5 ≈ 101.6, so the expected settled temperature is about
                    // 123.6 °C, under the 150 °C rating.
                    assertEquals(22 + 3.969 * 128 / 5, baked.thermalUnits.get(0).getTemperature(), 0.5);
                    // 6.3 V over 10 Ω gives 0.63 A.
                    assertEquals(0.63, wire.current(), 1e-6);
                }
            }
        } finally {
            overheating(true);
        }
    }

    /** Sets the (private) overheating option in memory. */
    private static void overheating(boolean on) {
        try {
            // get(null) works because the field is static, and set changes only the value held in
            // memory.
            var field = VoltworksConfig.class.getDeclaredField("OVERHEATING");
            field.setAccessible(true);
            ((ModConfigSpec.BooleanValue) field.get(null)).set(on);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
