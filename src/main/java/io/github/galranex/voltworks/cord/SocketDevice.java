package io.github.galranex.voltworks.cord;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.BridgeCollector;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Device of a {@link SocketBlock}: links each outlet contact to its cord node, and, when
 * node 4 exists, links nodes 4 and 5 to every strip outlet pair.
 */
public class SocketDevice extends SimpleElectricalDevice {
  /** Resistance of every link in this device. */
  public static final double CONTACT_RESISTANCE = 0.001;

  public SocketDevice(Level level, BlockPos pos, DevicesSavedData sd, SimulatedDeviceType<?> type) {
    // Raw cast to match the superclass parameter.
    super(level, pos, sd, (SimulatedDeviceType) type);
  }

  @Override
  public void preTick(BridgeCollector bridges) {
    BridgeCollector.Builder b = bridges.builder(pos);
    // Contact 0 joins cord node 2, and contact 1 joins cord node 3.
    b.resistor(SocketBlock.POSITIVE, SocketBlock.CORD_POSITIVE, CONTACT_RESISTANCE);
    b.resistor(SocketBlock.NEGATIVE, SocketBlock.CORD_NEGATIVE, CONTACT_RESISTANCE);
    // Strip links are added only once node 4 has data at this position.
    if (bridges.getSD().getNodeData(new InWorldNode(StripGeometry.INPUT, pos)) == null)
      return;
    // Each OUTLETS entry is a pair's positive id. Node 4 links to it and node 5 links to the id
    // after it.
    for (int supply : StripGeometry.OUTLETS) {
      b.resistor(StripGeometry.INPUT, supply, CONTACT_RESISTANCE);
      b.resistor(StripGeometry.INPUT + 1, supply + 1, CONTACT_RESISTANCE);
    }
  }

  // Only a change of block class removes the device; plug changes keep it.
  @Override
  public boolean shouldRemove(BlockState oldState, BlockState newState) {
    // Compared by class, so the state changes of one block never drop the device.
    return oldState.getBlock().getClass() != newState.getBlock().getClass();
  }
}
