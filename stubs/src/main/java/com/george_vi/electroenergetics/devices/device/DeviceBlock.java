// Stand-in for Electro Energetics' DeviceBlock (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.devices.device;

/** A block that owns a simulated device of the given type. */
public interface DeviceBlock<D extends SimulatedDevice> {
    SimulatedDeviceType<D> getDevice();
}
