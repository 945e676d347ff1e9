/*
 * Models a three-terminal electron tube plus a separate resistive heater, with the tube's emission
 * driven by the heater's simulated temperature. bake builds the ElectronTubeWire from the
 * Koren-model properties and sizes the heater from the HEATER_POWER and HEATER_VOLTAGE properties.
 * It then registers a thermal group whose temperature callback sets the tube's saturation current
 * and updates the RenderData stored in customData. dataFixup rewrites version-1 property tags into
 * the current parameter set.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.Thermal;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.CalculatedProperty;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.FloatProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.special.ElectronTubeWire;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

public class ElectronTubeComponent extends MirrorableComponent {

    public static final FloatProperty GAIN = new FloatProperty("voltworks", "tube_gain", 5, 1, 100);

    public static final FloatProperty K_G = new FloatProperty("voltworks", "tube_kg", 13600, 200, 20000);

    // Koren model parameter k_p
    public static final FloatProperty K_P = new FloatProperty("voltworks", "tube_kp", 600, 50, 2000);

    // Koren model parameter k_vb
    public static final FloatProperty K_VB = new FloatProperty("voltworks", "tube_kvb", 300, 10, 1000);

    // Koren model exponent
    public static final FloatProperty EX = new FloatProperty("voltworks", "tube_ex", 1.5f, 1.2f, 1.6f);


    public static final FloatProperty SATURATION_CURRENT = new FloatProperty("voltworks", "tube_saturation_current", 0.1f, 0.001f, 20f);

    public static final FloatProperty HEATER_VOLTAGE = new FloatProperty("voltworks", "tube_heater_voltage", 6f, 1f, 16);



    /**
     * Heater power is 50 W per amp of saturation current, with a minimum of 5 W: 0.1 A gives 5 W,
     * and 0.5 A gives 25 W.
     */
    public static final CalculatedProperty<Float> HEATER_POWER = new CalculatedProperty<>("voltworks", "tube_heater_power", state -> {
        Float Is = state.get(SATURATION_CURRENT);
        return Math.max(5, Is * 50);
    }, value -> "%.1f W".formatted(value));

    public ElectronTubeComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(GAIN, K_G, K_P, K_VB, EX, SATURATION_CURRENT, HEATER_VOLTAGE, HEATER_POWER);

    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, @NotNull ThermalBuilder.IEmitter thermals) {
        var Is = placed.get(SATURATION_CURRENT);
        // The tube takes its nodes in the order terminal 0, terminal 2, terminal 1.
        var tube = new ElectronTubeWire(placed.get(GAIN), placed.get(K_G), placed.get(K_P), placed.get(K_VB), placed.get(EX), Is, builder.terminalNode(0), builder.terminalNode(2), builder.terminalNode(1));
        builder.add(tube);

        var targetPower = placed.get(HEATER_POWER);

        // The resistance works out to V²/P, so the heater draws the target power at its rated
        // voltage; for example, 6 V and 5 W give 0.833 A and 7.2 Ω.
        var heaterCurrent = targetPower / placed.get(HEATER_VOLTAGE);
        var heaterResistance = placed.get(HEATER_VOLTAGE) / heaterCurrent;
        var heater = builder.connect(heaterResistance, builder.terminalNode(3), builder.terminalNode(4));
        placed.add(tube);
        placed.add(heater);
        // Kept on customData so the callback's glow values can be read from the placed component.
        var data = new RenderData();
        placed.customData = data;

        float targetTemperature = 1400;
        // The dissipation factor comes from the target power and 1400 degrees, and the thermal
        // mass scales with power: 5 W gives 0.001, and 25 W gives 0.005.
        float dissipation = Thermal.dissipationFactor(targetPower, targetTemperature);
        thermals.builder()
                .addHeatSource(heater)
                .setThermalMass(0.001f * targetPower / 5f)
                .setOverheatTemperature(1600)
                .setDissipationFactor(dissipation)
                .withTemperatureCallback(temperature -> {
                    // Emission is zero at or below 1300 degrees and rises linearly above it: at
                    // 1400 it equals the configured Is (0.1 A stays 0.1 A), and from 1450 up it
                    // caps at 1.5 × Is.
                    tube.setSaturationCurrent(Mth.clamp(temperature - 1300f, 0f, 150f) * Is / 100f);
                    // The previous value is kept before being overwritten; current goes from 0 at
                    // 1000 degrees to 1.0 at 1400, capped at 1.125.
                    data.prev = data.current;
                    data.current = Mth.clamp((temperature - 1000f) / 400f, 0f, 1.125f);

                });
    }

    public static class RenderData {
        public float prev, current;
    }

    @Override
    public void dataFixup(@NotNull CompoundTag tag, int version) {
        // Only version 1 is migrated, and a tag that already holds K_P is treated as converted and
        // left as is.
        if (version == 1) {
            var props = tag.getCompound("Properties");
            if (props.contains(K_P.id().toString())) {
                return;
            }

            //noinspection deprecation
            boolean fromAnodeResistance = props.contains("powergrid:tube_anode_resistance");
            // The old anode resistance is turned into k_g through calculateKg1, using 1/ra with
            // the saved gain and default Koren parameters, and the old key is then removed.
            if (fromAnodeResistance) {
                float ra = props.getFloat("powergrid:tube_anode_resistance");
                float kg = ElectronTubeWire.calculateKg1(1.0f, 0.0f,
                        props.getFloat(GAIN.id().toString()),
                        K_P.defaultValue(),
                        K_VB.defaultValue(),
                        EX.defaultValue(),
                        1 / ra
                );
                Voltworks.LOGGER.info("Fixing electron tube anode resistance ({}) into k_g ({})", ra, kg);
                props.putFloat(K_G.id().toString(), kg);
                //noinspection deprecation
                props.remove("powergrid:tube_anode_resistance");
            } else {
                // Without an anode resistance, an existing k_g is doubled for the Koren model.
                if (props.contains(K_G.id().toString())) {
                    // Switching from triode to koren model
                    float kg = props.getFloat(K_G.id().toString());
                    Voltworks.LOGGER.info("Migrating electron tube k_g from {} to {} for Koren model", kg, kg * 2);
                    props.putFloat(K_G.id().toString(), kg * 2);
                }
            }

            // Add missing properties
            props.putFloat(K_P.id().toString(), K_P.defaultValue());
            props.putFloat(K_VB.id().toString(), K_VB.defaultValue());
            props.putFloat(EX.id().toString(), EX.defaultValue());

            // The compound is put back so the changes land in the tag even if getCompound returned
            // a new empty compound.
            tag.put("Properties", props);

        }
    }
}
