package io.github.galranex.voltworks.reel;

import com.simibubi.create.AllSoundEvents;

import io.github.galranex.voltworks.cord.LooseCords;
import io.github.galranex.voltworks.registry.VoltworksItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The held end of a reel's cable, linked to its reel by position and a {@code Grab} id.
 * The same item also carries loose cord ends when {@link LooseCords#isLooseCord} matches.
 */
public class ReelPlugItem extends Item {

    public ReelPlugItem(Properties props) {
        super(props);
    }

    /** A plug linked to {@code reel} with the given grab id. */
    public static ItemStack create(BlockPos reel, long grab, boolean cord) {
        // The tag written below replaces the one look() set, so Cord has to be written again here.
        ItemStack stack = look(cord);
        CompoundTag tag = new CompoundTag();
        tag.putLong("Reel", reel.asLong());
        tag.putLong("Grab", grab);
        if (cord) {
            tag.putBoolean("Cord", true);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** The unlinked plug item, used for rendering; {@code cord} selects the cord plug look. */
    public static ItemStack look(boolean cord) {
        ItemStack stack = new ItemStack(VoltworksItems.REEL_PLUG.get());
        if (cord) {
            CompoundTag tag = new CompoundTag();
            tag.putBoolean("Cord", true);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    /** Whether the stack is tagged as a cord plug. */
    public static boolean isCord(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        // A tag without Cord reads as false.
        return data != null && data.copyTag().getBoolean("Cord");
    }

    @Nullable
    public static BlockPos reelPos(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        // The key is checked first because a stored 0 would still decode to a real position.
        if (data == null || !data.contains("Reel")) {
            return null;
        }
        return BlockPos.of(data.copyTag().getLong("Reel"));
    }

    private static long grab(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        // A missing tag reads as grab 0, which reel() never accepts on the server because it
        // requires a non-zero id.
        return data == null ? 0 : data.copyTag().getLong("Grab");
    }

    /** How far past the stored wire the held plug may be before the line snaps. */
    public static final double SNAP_SLACK = 6.0;

    /** The linked reel block entity, or {@code null} if it's gone or this plug no longer owns it. */
    @Nullable
    public static CableReelBlockEntity reel(Level level, ItemStack stack) {
        BlockPos pos = reelPos(stack);
        if (pos == null || !level.isLoaded(pos)) {
            return null;
        }
        if (!(level.getBlockEntity(pos) instanceof CableReelBlockEntity be)) {
            return null;
        }
        // Only the server checks the grab id; the client trusts the held item.
        return level.isClientSide || be.grabId() != 0 && be.grabId() == grab(stack) ? be : null;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // The client only reports success; all linking and consuming happens on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!(ctx.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.FAIL;
        }
        ItemStack stack = ctx.getItemInHand();
        // Loose cord ends go through LooseCords, and the held item is used up only when plugHeld
        // reports success.
        if (LooseCords.isLooseCord(stack)) {
            if (LooseCords.get((ServerLevel) level).plugHeld(player, stack, ctx.getClickedPos(), ctx.getClickLocation())) {
                stack.setCount(0);
            }
            return InteractionResult.SUCCESS;
        }
        CableReelBlockEntity be = reel(level, stack);
        if (be == null) {
            // The plug has no reel it may own, so it is removed.
            stack.setCount(0);
            return InteractionResult.SUCCESS;
        }
        if (ctx.getClickedPos().equals(be.getBlockPos())) {
            // Using the plug on its own reel releases the grab.
            be.dropGrab();
            stack.setCount(0);
            level.playSound(null, be.getBlockPos(), SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.BLOCKS, 0.9f, 0.7f);
            player.displayClientMessage(Component.translatable(
                    "voltworks.cable_reel.retracted", CableReelBlockEntity.fmt(be.stored())), true);
        } else if (be.connect(player, ctx.getClickedPos(), ctx.getClickLocation())) {
            // A successful connection consumes the held plug.
            stack.setCount(0);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a sneaking use does anything; a plain use passes to other handlers.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide && LooseCords.isLooseCord(stack)) {
            if (player instanceof ServerPlayer sp) {
                LooseCords.get((ServerLevel) level).sneakHeld(sp, stack);
            }
        } else if (!level.isClientSide) {
            CableReelBlockEntity be = reel(level, stack);
            if (be != null) {
                be.dropGrab();
                level.playSound(null, be.getBlockPos(), SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.BLOCKS, 0.9f, 0.7f);
            }
            // The plug is removed even when no linked reel is found.
            stack.setCount(0);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Server only, and only on every 5th game tick.
        if (level.isClientSide || !(entity instanceof ServerPlayer player) || level.getGameTime() % 5 != 0) {
            return;
        }
        if (LooseCords.isLooseCord(stack)) {
            LooseCords.get((ServerLevel) level).heldTick(stack, player, selected);
            return;
        }
        CableReelBlockEntity be = reel(level, stack);
        if (be == null) {
            stack.setCount(0); // Orphaned plug.
            return;
        }
        // The plug must stay selected and be the exact main-hand stack. Switching away or moving
        // it drops the end loose at waist height.
        if (!selected || player.getMainHandItem() != stack) {
            stack.setCount(0);
            be.dropLoose(player.position().add(0, 0.5, 0), Vec3.ZERO);
            return;
        }
        // Combined with the check above, this part runs only every 10th tick.
        if (level.getGameTime() % 10 != 0) {
            return; // Distance checks only every 10 ticks.
        }
        // Measured from one block above the player's feet.
        double held = be.outletWorld().distanceTo(player.position().add(0, 1, 0));
        // Example: with 10 blocks stored, 10 to 16 blocks away only warns, and beyond 16 the line
        // snaps.
        if (held > be.stored() + SNAP_SLACK) {
            // Too far past the stored wire: the line snaps and the end drops loose.
            stack.setCount(0);
            be.dropLoose(player.position().add(0, 1, 0), Vec3.ZERO);
            level.playSound(null, player.blockPosition(), SoundEvents.LEASH_KNOT_BREAK, SoundSource.PLAYERS, 0.8f, 1.2f);
            AllSoundEvents.DENY.playOnServer(level, player.blockPosition());
            player.displayClientMessage(Component.translatable("voltworks.cable_reel.snapped")
                    .withStyle(ChatFormatting.RED), true);
        } else if (held > be.stored()) {
            // Past the stored wire but within the slack: warn the player.
            player.displayClientMessage(Component.translatable("voltworks.cable_reel.too_far",
                    CableReelBlockEntity.fmt(held), CableReelBlockEntity.fmt(be.stored()))
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // On the server a thrown plug never stays an item; a cord end is handed to LooseCords.
        if (!entity.level().isClientSide && LooseCords.isLooseCord(stack)) {
            LooseCords.get((ServerLevel) entity.level()).thrown(stack, entity);
            entity.discard();
        } else if (!entity.level().isClientSide) {
            CableReelBlockEntity be = reel(entity.level(), stack);
            if (be != null) {
                be.dropLoose(entity.position(), entity.getDeltaMovement());
            }
            // The dropped item is removed either way.
            entity.discard();
        }
        // Returning true skips the item entity's normal tick, on the client as well.
        return true;
    }
}
