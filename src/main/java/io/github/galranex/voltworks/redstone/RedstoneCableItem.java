package io.github.galranex.voltworks.redstone;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The redstone cable spool. Laying a cable is done by the client placement state machine and
 * {@link RedstoneWirePlacement}; the item's own use (sneaking, no cable in progress) removes the
 * cables that start or end on the clicked face and drops them.
 */
public class RedstoneCableItem extends Item {
    public RedstoneCableItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null || !player.isShiftKeyDown())
            return InteractionResult.PASS;
        if (context.getLevel() instanceof ServerLevel level) {
            int removed = RedstoneLinks.get(level).removeAt(context.getClickedPos(), context.getClickedFace(), true);
            if (removed == 0)
                return InteractionResult.PASS;
            player.displayClientMessage(Component.translatable("voltworks.redstone_cable.removed", removed), true);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
