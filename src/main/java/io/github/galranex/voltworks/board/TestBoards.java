package io.github.galranex.voltworks.board;

import io.github.galranex.voltworks.circuits.components.Component;
import io.github.galranex.voltworks.circuits.components.CurrentGaugeComponent;
import io.github.galranex.voltworks.circuits.components.FuseHolderComponent;
import io.github.galranex.voltworks.circuits.components.FuseState;
import io.github.galranex.voltworks.circuits.components.RelayComponent;
import io.github.galranex.voltworks.circuits.components.ResistorComponent;
import io.github.galranex.voltworks.circuits.components.VoltageGaugeComponent;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;

import java.util.List;
import java.util.function.Function;

/**
 * Builds starting board configurations by name
 */
public final class TestBoards {
    private TestBoards() {
    }

    /**
     * A fixed voltage held on one numbered supply pin of the board.
     */
    public record Supply(int pin, double volts) {
    }

    /**
     * A ready-made board: the wired schematic plus the voltages to apply to its supply pins.
     */
    public record Preset(CircuitSchematic schematic, List<Supply> supplies) {
    }

    /**
     * Each name here needs a matching case in build; a name without one makes build return null.
     */
    public static final List<String> NAMES = List.of("relay", "vfet", "triode", "fuse", "overheat", "gauge", "controls");

    /**
     * Places parts through the given id-to-component lookup, then lays wires on the same sketch.
     * Names outside NAMES return null, after the corner connectors have already been placed on a
     * sketch that is then dropped.
     */
    public static Preset build(String name, Function<String, Component> components) {
        // board
        BoardSketch sketch = new BoardSketch(components);
        // Both corner connectors are placed before any preset-specific part, so every layout can
        // wire to them.
        sketch.place("connector", 0, 0);
        sketch.place("connector", 0, 13);
        return switch (name) {
            case "relay" -> {
                // components
                sketch.place("switch", 4, 12); // trip microswitch
                // The threshold sits below the 12 V supply on pin 1.
                sketch.place("relay", 9, 4, RelayComponent.THRESHOLD_VOLTAGE, 9f); // 9 volt threshold
                sketch.place("light_bulb", 12, 9);
                // wires
                sketch.h(14, 1, 4).v(4, 13, 14); // positive power & rail
                sketch.backV(7, 4, 13).backH(4, 7, 9); // switch contact to relay coil
                sketch.backV(1, 14, 15).backH(15, 1, 15).backV(15, 5, 15).backH(5, 12, 15); // positive to switch
                sketch.h(6, 3, 9).v(3, 1, 6).h(1, 1, 3); // switch NO to power
                // load
                sketch.v(11, 6, 10).h(10, 11, 12); // coil to bulb
                sketch.v(14, 2, 10).h(2, 3, 14); // dark bulb terminal to negative rail
                yield new Preset(sketch.schematic, List.of(new Supply(1, 12)));
            }
            case "vfet" -> {
                // components
                sketch.place("connector", 13, 13);
                // 100 Ω across the full 12 V would pass 12 / 100 = 0.12 A.
                sketch.place("resistor", 2, 3, ResistorComponent.RESISTANCE, 100f);
                sketch.place("vfet", 6, 6);
                // wires
                sketch.v(1, 4, 14).h(4, 1, 2); // + to resist
                sketch.v(6, 4, 6); // resistor
                sketch.v(8, 1, 6).h(1, 1, 8); // gate to pos rail
                sketch.v(7, 8, 14).h(14, 7, 14); // neg through to ground rail
                // supply
                yield new Preset(sketch.schematic, List.of(new Supply(1, 12), new Supply(2, 0)));
            }
            case "triode" -> {
                // components
                sketch.place("connector", 13, 13);
                // 10 kΩ across the full 250 V would pass 250 / 10000 = 0.025 A.
                sketch.place("resistor", 2, 3, ResistorComponent.RESISTANCE, 10000f);
                sketch.place("triode", 6, 6);
                // wires
                sketch.v(1, 4, 14).h(4, 1, 2); // + power to resistor
                sketch.v(6, 4, 6); // resistor
                sketch.v(7, 1, 7).h(1, 1, 8).v(8, 1, 6); // grid to pos rail
                sketch.v(6, 8, 14).h(14, 6, 14); // plate to ground rail
                sketch.backH(8, 8, 12).backV(12, 0, 8).backH(0, 1, 12).backV(1, 0, 1); // cathode to negative terminal
                // supply
                yield new Preset(sketch.schematic, List.of(new Supply(1, 250), new Supply(2, 6)));
            }
            case "fuse" -> {
                // components
                sketch.place("fuse_holder", 3, 6, FuseHolderComponent.MAX_CURRENT, 1f).set(FuseHolderComponent.STATE, FuseState.CLOSED);
                sketch.place("resistor", 8, 6, ResistorComponent.RESISTANCE, 5f);
                // wires
                sketch.v(1, 7, 14).h(7, 1, 3); // through fuse to rail
                sketch.h(7, 6, 8); // through resistor
                sketch.v(12, 1, 7).h(1, 1, 12); // back to negative
                yield new Preset(sketch.schematic, List.of(new Supply(1, 4)));
            }
            case "overheat" -> {
                // 20 V across 10 Ω gives 2 A and 20 × 2 = 40 W in the resistor.
                sketch.place("resistor", 5, 6, ResistorComponent.RESISTANCE, 10f);
                // wires
                sketch.v(1, 7, 14).h(7, 1, 5); // through resistor to rail
                sketch.v(9, 1, 7).h(1, 1, 9); // back to negative
                yield new Preset(sketch.schematic, List.of(new Supply(1, 20)));
            }
            case "gauge" -> {
                // Full scales of 20 V and 1 A cover the 12 V supply and the 0.12 A the 100 Ω
                // resistor draws.
                sketch.place("voltage_gauge", 4, 5, VoltageGaugeComponent.MAX_VOLTAGE, 20f);
                sketch.place("current_gauge", 10, 5, CurrentGaugeComponent.MAX_CURRENT, 1f);
                sketch.place("resistor", 8, 11, ResistorComponent.RESISTANCE, 100f);
                // wires
                sketch.v(1, 3, 14).h(3, 1, 12).v(6, 3, 5).v(12, 3, 5); // positive around
                sketch.v(12, 9, 12); // back to negative
                sketch.backH(9, 0, 6).backV(0, 1, 9).backH(1, 0, 1); // parallel gauges
                sketch.backV(6, 9, 12).backH(12, 6, 8); // series resistor
                // supply
                yield new Preset(sketch.schematic, List.of(new Supply(1, 12)));
            }
            case "controls" -> {
                sketch.place("button", 3, 6);
                sketch.place("light_bulb", 8, 6);
                sketch.place("potentiometer", 5, 9);
                // through button
                sketch.v(1, 7, 14).h(7, 1, 3);
                sketch.h(7, 5, 8); // to bulb
                sketch.v(10, 1, 7).h(1, 1, 12); // back to negative
                // potentiometer wiper
                sketch.h(11, 1, 6); // wiper to bulb
                sketch.h(11, 8, 12).v(12, 1, 11); // terminal to negative
                yield new Preset(sketch.schematic, List.of(new Supply(1, 12)));
            }
            // Callers must handle a null preset for unknown names.
            default -> null;
        };
    }
}
