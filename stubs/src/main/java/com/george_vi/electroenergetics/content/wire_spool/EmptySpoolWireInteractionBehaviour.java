// Stand-in for Electro Energetics' EmptySpoolWireInteractionBehaviour (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire_spool;

import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionBehaviour;
import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An empty spool winds a wire back up: the wire goes and the player gets a full spool for one empty one. */
public class EmptySpoolWireInteractionBehaviour extends WireInteractionBehaviour {

    @Override
    public boolean isActiveFor(ItemStack stack, Player player) {
        return stack.getItem() instanceof EmptySpoolItem;
    }

    @Override
    public void interactWire(NodeConnectionPoint point, Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel sl)) return;
        WireData data = InfrastructureSavedData.load(sl).removeConnectionNoDrops(point.connection());
        if (data == null) return;
        if (!player.isCreative()) stack.shrink(1);
        player.getInventory().placeItemBackInInventory(new ItemStack(data.wireType().getSpooledItem()));
    }
}
