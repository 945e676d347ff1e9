// Stand-in for Electro Energetics' DevicesSavedData (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.devices.device;

import com.george_vi.electroenergetics.CEERegistries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/** The devices of one server level, by position; saved and loaded with the level. */
public class DevicesSavedData extends SavedData {
    public static final String NAME = "electroenergetics_devices";

    public final ServerLevel level;
    private final Map<BlockPos, SimulatedDevice> devices = new LinkedHashMap<>();

    public DevicesSavedData(ServerLevel level) {
        this.level = level;
    }

    public static DevicesSavedData load(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                () -> new DevicesSavedData(level),
                (tag, registries) -> read(level, tag)), NAME);
    }

    private static DevicesSavedData read(ServerLevel level, CompoundTag tag) {
        DevicesSavedData sd = new DevicesSavedData(level);
        for (Tag t : tag.getList("Devices", Tag.TAG_COMPOUND)) {
            CompoundTag d = (CompoundTag) t;
            SimulatedDeviceType<?> type = CEERegistries.SIMULATED_DEVICE_TYPE.get(ResourceLocation.tryParse(d.getString("Type")));
            if (type == null) continue;
            BlockPos pos = BlockPos.of(d.getLong("Pos"));
            SimulatedDevice device = type.create(level, pos, sd);
            device.read(d.getCompound("Data"));
            sd.devices.put(pos, device);
        }
        return sd;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (SimulatedDevice device : devices.values()) {
            ResourceLocation key = CEERegistries.SIMULATED_DEVICE_TYPE.getKey(device.type);
            if (key == null) continue;
            CompoundTag d = new CompoundTag();
            d.putString("Type", key.toString());
            d.putLong("Pos", device.pos.asLong());
            CompoundTag data = new CompoundTag();
            device.write(data);
            d.put("Data", data);
            list.add(d);
        }
        tag.put("Devices", list);
        return tag;
    }

    public SimulatedDevice getDevice(BlockPos pos) {
        return devices.get(pos);
    }

    /** The device at pos if it is of the given class, else null. */
    @SuppressWarnings("unchecked")
    public <T> T getDevice(BlockPos pos, Class<T> type) {
        SimulatedDevice d = devices.get(pos);
        return type.isInstance(d) ? (T) d : null;
    }

    /** Snapshot of the devices, safe to iterate while devices are added or removed. */
    public java.util.List<SimulatedDevice> snapshot() {
        return new ArrayList<>(devices.values());
    }

    /** Adds a device of {@code type} at pos unless one of that type is there; returns the device there. */
    public <T extends SimulatedDevice> SimulatedDevice addDevice(BlockPos pos, SimulatedDeviceType<T> type) {
        SimulatedDevice old = devices.get(pos);
        if (old != null && old.type == type) return old;
        if (old != null) removeDevice(pos);
        if (devices.containsKey(pos)) return devices.get(pos); // removal was vetoed (frozen)
        SimulatedDevice device = type.create(level, pos, this);
        devices.put(pos.immutable(), device);
        setDirty();
        return device;
    }

    /** Called when the block at pos changes: a device whose {@code shouldRemove} agrees is removed. */
    public void onBlockChanged(BlockPos pos, BlockState oldState, BlockState newState) {
        SimulatedDevice d = devices.get(pos);
        if (d != null && d.shouldRemove(oldState, newState)) removeDevice(pos);
    }

    public SimulatedDevice removeDevice(BlockPos pos) {
        SimulatedDevice d = devices.remove(pos);
        if (d != null) {
            d.onDestroy();
            setDirty();
        }
        return d;
    }
}
