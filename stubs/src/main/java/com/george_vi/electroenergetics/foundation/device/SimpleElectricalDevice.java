// Stand-in for Electro Energetics' SimpleElectricalDevice (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.foundation.device;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDevice;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.simulation.BridgeCollector;
import com.george_vi.electroenergetics.simulation.SimulationResults;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A device that takes part in the electrical network: adds branches before the solve, reads voltages after it. */
public class SimpleElectricalDevice extends SimulatedDevice {

    public SimpleElectricalDevice(Level level, BlockPos pos, DevicesSavedData sd, SimulatedDeviceType<?> type) {
        super(level, pos, sd, type);
    }

    public void preTick(BridgeCollector bridges) {
    }

    public void postTick(SimulationResults results) {
    }
}
