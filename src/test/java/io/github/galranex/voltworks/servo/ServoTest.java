package io.github.galranex.voltworks.servo;

import static org.junit.jupiter.api.Assertions.*;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.registry.VoltworksItems;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class ServoTest {
    private static CompoundTag tag(ServoBlockEntity s) { return s.getUpdateTag(Play.level().registryAccess()); }

    @Test
    void controlVoltageSetsTheAngleClampedAndStopsUnpowered() {
        BlockPos bat = new BlockPos(7140, 64, 0), a = bat.offset(3, 0, 0), b = bat.offset(6, 0, 0), light = bat.offset(3, 0, 4);
        Play.player(bat.offset(0, 3, -3));
        Play.place(VoltworksItems.BATTERY_ITEM.get(), bat);
        Play.place(VoltworksItems.SERVO_ITEM.get(), a);
        Play.place(VoltworksItems.SERVO_ITEM.get(), b);
        Play.place(VoltworksItems.FACTORY_LIGHT_ITEM.get(), light);
        // The battery powers servo a's coil (pins 0/1). Servo b's coil (10 kΩ) and the cold light
        // (15 Ω) divide it down; the light's voltage (about 0.445 V) drives a's control pin 2.
        Play.wire(new InWorldNode(0, bat), new InWorldNode(0, a));
        Play.wire(new InWorldNode(1, bat), new InWorldNode(1, a));
        Play.wire(new InWorldNode(0, a), new InWorldNode(0, b));
        Play.wire(new InWorldNode(1, b), new InWorldNode(0, light));
        Play.wire(new InWorldNode(1, light), new InWorldNode(1, a));
        Play.wire(new InWorldNode(1, b), new InWorldNode(2, a));
        ServoBlockEntity s = (ServoBlockEntity) Play.level().getBlockEntity(a);
        Play.ticks(60);
        assertEquals(0.445, s.controlVoltage.getSigned(), 0.01);
        assertEquals(32, tag(s).getInt("Angle")); // 0.445 V / 5 V × 360°

        // The battery's full voltage on the control pin is past the ±5 V range: clamped to 360°.
        Play.wire(new InWorldNode(0, bat), new InWorldNode(2, a));
        Play.ticks(8);
        assertEquals(360, tag(s).getInt("Target"));
        assertNotEquals(0, s.getGeneratedSpeed());
        Play.player(bat.offset(0, 3, -3)).destroyBlock(bat);
        Play.ticks(10);
        assertEquals(0, s.getGeneratedSpeed());
        assertEquals(0, s.coilVoltage.getSigned());
    }
}
