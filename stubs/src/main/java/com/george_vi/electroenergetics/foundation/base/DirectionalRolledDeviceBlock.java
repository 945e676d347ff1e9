// Stand-in for Electro Energetics' DirectionalRolledDeviceBlock (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.foundation.base;

import com.george_vi.electroenergetics.devices.device.SimulatedDevice;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A directional device block that can also be rolled a quarter turn about its facing. */
public abstract class DirectionalRolledDeviceBlock<D extends SimulatedDevice> extends SimpleElectricalDeviceBlock<D> {
    public static final BooleanProperty ROLL = BooleanProperty.create("roll");

    public DirectionalRolledDeviceBlock(Properties properties) {
        super(properties);
    }
}
