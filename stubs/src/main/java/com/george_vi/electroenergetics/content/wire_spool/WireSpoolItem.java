// Stand-in for Electro Energetics' WireSpoolItem (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire_spool;

import com.george_vi.electroenergetics.CEEItems;
import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.foundation.device.ElectricalDeviceBlock;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A spool of wire. Used on a device node it remembers the node (in the stack's custom data); used on a
 * second node it lays a wire of its type between the two and one spool is used up (an empty spool comes back
 * unless alternate wire placement is on; creative players keep the spool).
 */
public class WireSpoolItem extends Item {
    private static final String FIRST = "ElectroEnergeticsFirstNode";

    protected final Supplier<WireType> wireType;

    public WireSpoolItem(Properties properties, Supplier<WireType> wireType) {
        super(properties);
        this.wireType = wireType;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ElectricalDeviceBlock<?> block)) return InteractionResult.PASS;
        InWorldNode node = InWorldNode.closestNode(level, pos, state, 1.0f, context.getClickLocation());
        if (node == null) return InteractionResult.PASS;
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        block.ensureNodesExist(level, pos, state);

        InWorldNode first = firstNode(stack);
        if (first == null) {
            CompoundTag tag = new CompoundTag();
            tag.put(FIRST, node.writeToTag());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            tell(player, "Wire start set on " + block.getNodeLabel(level, pos, state, node.id()).getString());
            return InteractionResult.SUCCESS;
        }
        stack.remove(DataComponents.CUSTOM_DATA);
        if (first.equals(node)) {
            tell(player, "Wire start cleared");
            return InteractionResult.SUCCESS;
        }
        BlockState firstState = level.getBlockState(first.sourcePos());
        if (firstState.getBlock() instanceof ElectricalDeviceBlock<?> firstBlock) {
            firstBlock.ensureNodesExist(level, first.sourcePos(), firstState);
        }
        InfrastructureSavedData sd = InfrastructureSavedData.load(sl);
        WireType type = wireType.get();
        if (!sd.getNodes().contains(first) || !sd.getNodes().contains(node)
                || (first.sourcePos().equals(pos) && !block.canSelfConnect(level, pos, state, first.id(), node.id()))) {
            tell(player, "Cannot connect these nodes");
            return InteractionResult.FAIL;
        }
        if (sd.isConnected(first, node)) {
            tell(player, "Already connected");
            return InteractionResult.FAIL;
        }
        double length = sd.getNodePositionOrCenter(first).distanceTo(sd.getNodePositionOrCenter(node));
        if (length > type.getMaxLength()) {
            tell(player, "Wire too long");
            return InteractionResult.FAIL;
        }
        sd.connect(first, node, type);
        if (player != null && !player.isCreative()) {
            stack.shrink(1);
            if (!CEEConfigs.server().alternateWirePlacement.get()) {
                player.getInventory().placeItemBackInInventory(CEEItems.EMPTY_SPOOL.asStack());
            }
        }
        tell(player, "Wire connected");
        return InteractionResult.SUCCESS;
    }

    /** The node remembered by a first click, or null. */
    public static InWorldNode firstNode(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        CompoundTag tag = data.copyTag();
        return tag.contains(FIRST) ? InWorldNode.readFromTag(tag.getCompound(FIRST)) : null;
    }

    private static void tell(Player player, String text) {
        if (player != null) player.displayClientMessage(Component.literal(text), true);
    }
}
