/*
 * Checks the constant-speed motor in the world and the plain arithmetic in MotorPower and
 * AbstractPGMotorBlockEntity. The first test wires a battery to a motor and expects maxRPM and a
 * stress capacity that, multiplied by maxRPM, matches the quantized rated stress. Breaking the
 * battery must bring speed and capacity to zero. The second test pins single helper results: zero
 * resistance gives zero capacity, NaN load clamps to MIN_LOAD, coil resistance is capped, and
 * quantize snaps to steps of its second argument and maps NaN to 0.
 */
package io.github.galranex.voltworks.motor;

import static org.junit.jupiter.api.Assertions.*;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.registry.VoltworksItems;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class MotorTest {
    @Test
    void poweredItTurnsWithCapacityFromPowerAndUnpoweredItStops() {
        BlockPos bat = new BlockPos(7160, 64, 0), mp = bat.offset(3, 0, 0);
        Play.player(bat.offset(0, 3, -3));
        Play.place(VoltworksItems.BATTERY_ITEM.get(), bat);
        Play.place(VoltworksItems.CONSTANT_SPEED_MOTOR_ITEM.get(), mp);
        Play.wire(new InWorldNode(0, bat), new InWorldNode(0, mp));
        Play.wire(new InWorldNode(1, bat), new InWorldNode(1, mp));
        ConstantSpeedMotorBlockEntity m = (ConstantSpeedMotorBlockEntity) Play.level().getBlockEntity(mp);
        Play.ticks(20);
        // Full speed; capacity per RPM × speed = the whole electrical stress, in whole steps.
        double stress = AbstractPGMotorBlockEntity.quantizeStress(
            MotorPower.ratedStress(m.voltage.getSigned(), AbstractPGMotorBlockEntity.motorResistance()));
        assertEquals(AbstractPGMotorBlockEntity.maxRPM(), Math.abs(m.getSpeed()));
        assertTrue(stress > 1000, "stress " + stress);
        // The tolerance of 65 is just over the 64-wide step that quantize uses in powerRules.
        assertEquals(stress, m.calculateAddedStressCapacity() * AbstractPGMotorBlockEntity.maxRPM(), 65);
        Play.player(bat.offset(0, 3, -3)).destroyBlock(bat);
        Play.ticks(20);
        assertEquals(0, m.getSpeed());
        assertEquals(0, m.calculateAddedStressCapacity());
    }

    @Test
    void powerRules() {
        assertEquals(0, MotorPower.capacityPerRpm(500, 0));
        // -512 over 256 gives 2, not -2: capacity per RPM carries no sign.
        assertEquals(2, MotorPower.capacityPerRpm(-512, 256));
        assertEquals(MotorPower.MIN_LOAD, MotorPower.clampLoad(Double.NaN));
        assertEquals(1, MotorPower.clampLoad(1.7));
        assertEquals(24, MotorPower.coilResistance(30, 1), 1e-9);
        assertEquals(144, MotorPower.coilResistance(30, 0.01), 1e-9); // capped at 6 × R
        assertEquals(600, MotorPower.inputPower(120, 30, 1), 1e-9);
        // -140 over a step of 64 is about -2.19, so it snaps to -2 × 64 = -128.
        assertEquals(-128, MotorPower.quantize(-140, 64));
        assertEquals(0, MotorPower.quantize(Double.NaN, 64));
        // With equal arguments the expected speed is exactly CONVERSION_CONSTANT.
        assertEquals(960 / 960.0 * AbstractPGMotorBlockEntity.CONVERSION_CONSTANT,
            AbstractPGMotorBlockEntity.calculateSpeed(960, 960), 1e-4);
    }
}
