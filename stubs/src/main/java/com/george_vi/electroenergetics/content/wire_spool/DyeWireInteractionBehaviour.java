// Stand-in for Electro Energetics' DyeWireInteractionBehaviour (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire_spool;

import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionBehaviour;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dye recolours a dyeable wire (its type becomes the dyed variant); one dye is used. */
public class DyeWireInteractionBehaviour extends WireInteractionBehaviour {

    @Override
    public boolean isActiveFor(ItemStack stack, Player player) {
        return stack.getItem() instanceof DyeItem;
    }

    @Override
    public void interactWire(NodeConnectionPoint point, Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel sl) || !(stack.getItem() instanceof DyeItem dye)) return;
        InfrastructureSavedData sd = InfrastructureSavedData.load(sl);
        InWorldNodeConnection c = point.connection();
        WireData data = sd.getConnectionData(c);
        if (data == null || !(data.wireType() instanceof WireType.Dyeable dyeable)) return;
        WireType dyed = dyeable.getDyed(dye.getDyeColor());
        if (dyed == null || dyed == data.wireType()) return;
        sd.removeConnectionNoDrops(c);
        sd.connect(c.node1(), c.node2(), data.withType(dyed));
        if (!player.isCreative()) stack.shrink(1);
    }
}
