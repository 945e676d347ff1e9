/*
 * Models a buzzer as a fixed resistor between terminals 0 and 1 that, on the server, plays a sound
 * while the voltage across it is high enough, with higher voltage giving a higher pitch and faster
 * repeats. bake builds the wire, registers it with both the circuit and the placed component,
 * attaches a State that holds the next allowed play time, and adds the wire as a heat source. tick
 * reads that wire's potential difference and uses the static helpers sounds, pitchFor and
 * intervalFor to decide whether and when to play.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.board.BoardBlock;
import io.github.galranex.voltworks.circuits.Unit;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.ConstantProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.registry.VoltworksSounds;
import io.github.galranex.voltworks.sim.ElectricWire;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Piezo buzzer.
 * <p>
 * Sounds off like a buzzer when voltage is higher than the threshold.
 * <p>
 * It has a high impedance so not really effected by the circuit. Pitch and sound interval are based on the voltage.
 */
public class BuzzerComponent extends OrientableComponent implements IGoggleLabel {

    public static final float RESISTANCE = 500f;
    public static final float THRESHOLD = 12f;
    public static final float MAX_POWER = 5.0f;

    /**
     * Reference tick interval for pitch 1.0. Higher voltage = higher pitch = more frequent triggers.
     */
    public static final int CHUNK_TICKS = 10;

    /**
     * Volume the buzzer sound is played at.
     */
    public static final float VOLUME = 0.6f;




    /**
     * Display-only property built from THRESHOLD, so the shown value always matches the constant
     * tick actually tests against.
     */
    public static final ConstantProperty SOUND_VOLTAGE = new ConstantProperty(
            "voltworks",
            "buzzer_threshold",
            Unit.VOLTAGE.formatWithPrefixes(THRESHOLD).component()
    );

    public BuzzerComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(LABEL, SOUND_VOLTAGE, power(MAX_POWER));
    }

    /**
     * Per-placement timer: nextPlay is the game time before which no new sound is played, and 0
     * means the next tick above threshold plays at once.
     */
    private static final class State {
        long nextPlay;
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        // The wire goes into the builder for simulation and into placed so that tick can read it
        // back as wires.get(0).
        var wire = new ElectricWire(RESISTANCE, builder.terminalNode(0), builder.terminalNode(1));
        builder.add(wire);
        placed.add(wire);
        // A fresh State on every bake, so rebaking clears any pending delay.
        placed.customData = new State();
        thermals.builder()
                .addHeatSource(wire)
                .setThermalMass(0.002f)
                .setMaxPower(MAX_POWER, 125);
    }

    /**
     * Pitch scales with voltage: {@code 0.5 + voltage / 48}, clamped to {@code [0.5, 2.0]}.
     */
    public static float pitchFor(double voltage) {
        // Worked values: 12 V gives 0.75, 24 V gives 1.0, 48 V gives 1.5, and anything from 72 V
        // up clamps to 2.0.
        return (float) Mth.clamp(0.5 + voltage / 48.0, 0.5, 2.0);
    }

    public static boolean sounds(double voltage) {
        // NaN or infinite voltages never sound, and the absolute value lets either polarity
        // trigger.
        return Double.isFinite(voltage) && Math.abs(voltage) >= THRESHOLD;
    }

    /**
     * Ticks between sounds: {@link #CHUNK_TICKS} divided by the pitch, at least 3.
     */
    public static int intervalFor(float pitch) {
        // At pitch 0.75 this is floor(13.33) = 13 ticks, and at pitch 2.0 it is 5; the minimum of
        // 3 only applies to pitches above about 3.3 passed in directly, since pitchFor stops at
        // 2.0.
        return Math.max(3, (int) Math.floor(CHUNK_TICKS / pitch));
    }

    @Override
    public boolean tick(@NotNull PlacedComponent placed) {
        // Every path returns true; client copies, unbaked placements with no wires and destroyed
        // ones do nothing.
        if (placed.isClient() || placed.wires.isEmpty() || placed.destroyed) {
            return true;
        }
        if (!(placed.customData instanceof State state)) {
            return true;
        }
        if (!(placed.getWorld() instanceof ServerLevel level)) {
            return true;
        }

        double v = Math.abs(placed.wires.get(0).potentialDifference());
        long now = level.getGameTime();

        // Dropping below threshold resets the timer, so when the voltage rises again the buzzer
        // sounds immediately instead of waiting out the old interval.
        if (!sounds(v)) {
            state.nextPlay = 0L;
            return true;
        }

        if (now < state.nextPlay) {
            return true;
        }

        float pitch = pitchFor(v);
        // The next slot is booked before playing; at 24 V the pitch is 1.0, so the sound repeats
        // every 10 ticks.
        state.nextPlay = now + intervalFor(pitch);

        // Positions are captured now because the task below runs later.
        Vec3 pos = placed.getExactPos();
        BlockPos blockPos = placed.getPos();
        // Playback is queued on the server executor, and the task rechecks that the block is
        // loaded and still a BoardBlock, so a board removed in the meantime stays silent.
        level.getServer().execute(() -> {
            if (!level.isLoaded(blockPos) || !(level.getBlockState(blockPos).getBlock() instanceof BoardBlock)) {
                return;
            }
            level.playSound(null, pos.x, pos.y, pos.z, VoltworksSounds.BUZZER.get(), SoundSource.BLOCKS, VOLUME, pitch);
        });
        return true;
    }
}
