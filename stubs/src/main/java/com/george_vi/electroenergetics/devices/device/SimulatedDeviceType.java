// Stand-in for Electro Energetics' SimulatedDeviceType (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.devices.device;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A kind of simulated device: its id and how to make one. */
public class SimulatedDeviceType<T extends SimulatedDevice> {

    @FunctionalInterface
    public interface Factory<T extends SimulatedDevice> {
        T create(SimulatedDeviceType<T> type, Level level, BlockPos pos, DevicesSavedData sd);
    }

    private final ResourceLocation id;
    private final Factory<T> factory;

    public SimulatedDeviceType(ResourceLocation id, Factory<T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public ResourceLocation getId() {
        return id;
    }

    public T create(Level level, BlockPos pos, DevicesSavedData sd) {
        return factory.create(this, level, pos.immutable(), sd);
    }

    @Override
    public String toString() {
        return "SimulatedDeviceType[" + id + "]";
    }
}
