// Stand-in for Electro Energetics' ClampMeterWireInteractionBehaviour (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.clamp_meter;

import com.george_vi.electroenergetics.content.linemans_stick.LinemansStickItem;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionBehaviour;
import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;
import com.george_vi.electroenergetics.simulation.ElectricalSimulation;
import com.george_vi.electroenergetics.simulation.SimulationResults;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A clamp meter or lineman's stick on a wire reads the current of the last tick (node1 to node2). */
public class ClampMeterWireInteractionBehaviour extends WireInteractionBehaviour {

    @Override
    public boolean isActiveFor(ItemStack stack, Player player) {
        return stack.getItem() instanceof ClampMeterItem || stack.getItem() instanceof LinemansStickItem;
    }

    @Override
    public void interactWire(NodeConnectionPoint point, Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel sl)) return;
        WireData data = InfrastructureSavedData.load(sl).getConnectionData(point.connection());
        SimulationResults results = ElectricalSimulation.lastResults(sl);
        if (data == null || results == null) return;
        float amps = (float) (results.getMeanDifference(point.connection().node1(), point.connection().node2())
                / Math.max(ElectricalSimulation.MIN_RESISTANCE, data.getResistance()));
        if (stack.getItem() instanceof ClampMeterItem meter) meter.setMetering(amps);
        else if (stack.getItem() instanceof LinemansStickItem stick) stick.setMetering(amps);
        player.displayClientMessage(Component.literal(String.format(Locale.ROOT, "%.3f A", amps)), true);
    }
}
