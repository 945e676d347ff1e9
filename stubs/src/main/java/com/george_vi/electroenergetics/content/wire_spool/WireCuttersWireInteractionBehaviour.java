// Stand-in for Electro Energetics' WireCuttersWireInteractionBehaviour (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire_spool;

import com.george_vi.electroenergetics.CEETags;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionBehaviour;
import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Wire cutters cut a wire: it is removed and dropped. */
public class WireCuttersWireInteractionBehaviour extends WireInteractionBehaviour {

    @Override
    public boolean isActiveFor(ItemStack stack, Player player) {
        return stack.is(CEETags.WIRE_CUTTERS);
    }

    @Override
    public void interactWire(NodeConnectionPoint point, Level level, Player player, ItemStack stack) {
        if (level instanceof ServerLevel sl) InfrastructureSavedData.load(sl).removeAndDropConnection(point.connection());
    }
}
