package io.github.galranex.voltworks;

import com.george_vi.electroenergetics.CEEItems;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostBootstrap;

/**
 * Test helper: boots the mod in the host stand-in once and acts as the player. Each test class works in its own
 * stretch of the world so that the shared level stays clean between classes.
 */
public final class Play {
    private Play() {}

    public static HostBootstrap.Host host() { return HostBootstrap.boot(); }
    public static ServerLevel level() { return host().level; }

    /** The player, in survival with empty hands, standing at {@code at}. */
    public static ServerPlayer player(BlockPos at) {
        ServerPlayer p = host().player;
        p.setGameMode(GameType.SURVIVAL);
        p.getInventory().clearContent();
        p.setShiftKeyDown(false);
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        p.receivedMessages.clear();
        return p;
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++)
            HostBootstrap.tick();
    }

    public static void hold(ItemStack stack) { host().player.setItemInHand(InteractionHand.MAIN_HAND, stack); }
    public static void hold(ItemLike item) { hold(new ItemStack(item)); }

    /** Right-clicks a face of a block with what the player holds. */
    public static InteractionResult use(BlockPos pos, Direction face) {
        return host().player.useItemOn(pos, face, InteractionHand.MAIN_HAND);
    }

    /** Right-clicks an exact point of a block. */
    public static InteractionResult useAt(BlockPos pos, Vec3 point, Direction face) {
        return host().player.useItemOn(new BlockHitResult(point, face, pos, false), InteractionHand.MAIN_HAND);
    }

    /** Places a block with its item, as a player clicking the top of the block below. */
    public static void place(ItemLike item, BlockPos pos) {
        hold(item);
        use(pos, Direction.UP);
        ticks(1);
    }

    /** Lays a standard wire between two device nodes with a wire spool, clicking each node. */
    public static void wire(InWorldNode a, InWorldNode b) {
        hold(CEEItems.WIRE_SPOOL.asStack());
        InfrastructureSavedData sd = InfrastructureSavedData.load(level());
        useAt(a.sourcePos(), sd.getNodePositionOrCenter(a), Direction.UP);
        useAt(b.sourcePos(), sd.getNodePositionOrCenter(b), Direction.UP);
    }
}
