/*
 * Supplies the strip's circuit: before each simulation tick it asks the BridgeCollector for a
 * builder at its position and adds six 0.001 resistors. These join input 0 to supplies 2, 4, 6 and
 * input 1 to returns 3, 5, 7.
 */
package io.github.galranex.voltworks.cord;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.simulation.BridgeCollector;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Connects the strip's input pair to every outlet pair through a near-zero
 * resistor: input 0 to each supply id, input 1 to each return id.
 */
public class PowerStripDevice extends SimpleElectricalDevice {

	public PowerStripDevice(Level level, BlockPos pos, DevicesSavedData savedData, SimulatedDeviceType<?> type) {
		// The type is cast unchecked; the device relies on being built from the strip's registered
		// device type.
		super(level, pos, savedData, (SimulatedDeviceType<PowerStripDevice>) type);
	}

	@Override
	public void preTick(BridgeCollector bridges) {
		BridgeCollector.Builder target = bridges.builder(this.pos);
		for (int outlet : PowerStripBlock.OUTLETS) {
			target.resistor(PowerStripBlock.INPUT, outlet, 0.001);
			// outlet + 1 is the odd return twin of each even supply id.
			target.resistor(PowerStripBlock.INPUT + 1, outlet + 1, 0.001);
		}
	}

	@Override
	public boolean shouldRemove(BlockState oldState, BlockState newState) {
		// Comparing block classes keeps the device through state changes such as rotation, and
		// drops it once another block replaces the strip.
		return oldState.getBlock().getClass() != newState.getBlock().getClass();
	}
}
