/*
 * Turns mouse-wheel scrolling over a board's potentiometer into a value change between 0 and 100.
 * The handler casts a ray from the player's eyes, in coordinates relative to the looked-at board
 * block, to find the part under the crosshair. It then changes the matching component's value on
 * the client and sends the same value to the server. The handler only runs after init registers
 * it.
 */
package io.github.galranex.voltworks.client;

import io.github.galranex.voltworks.board.BoardBlock;
import io.github.galranex.voltworks.board.BoardBlockEntity;
import io.github.galranex.voltworks.circuits.components.PotentiometerComponent;
import io.github.galranex.voltworks.network.UpdateComponentPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Adjusts a potentiometer's value with the scroll wheel while looking at it on a board.
 * The new value is applied locally and sent to the server through
 * {@link UpdateComponentPayload}. Shift steps by 1%, otherwise by 5%.
 */
public final class PotentiometerScroll {
    /**
     * Length of the pick ray, in blocks, measured from the eye position.
     */
    private static final double REACH = 8.0;

    private PotentiometerScroll() {}

    public static void init() {
        NeoForge.EVENT_BUS.addListener(PotentiometerScroll::scroll);
    }

    private static void scroll(InputEvent.MouseScrollingEvent event) {
        var mc = Minecraft.getInstance();
        var player = mc.player;
        var level = mc.level;
        // Scrolling while any screen is open is left alone.
        if (player == null || level == null || mc.screen != null) return;
        if (!(mc.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) return;
        var pos = hit.getBlockPos();
        if (!(level.getBlockEntity(pos) instanceof BoardBlockEntity be)) return;

        // Puts the eye in block-local space, e.g. eye (10.5, 65.6, 3.2) with pos (10, 64, 3) gives
        // (0.5, 1.6, 0.2).
        var from = player.getEyePosition().subtract(pos.getX(), pos.getY(), pos.getZ());
        var to = from.add(player.getViewVector(1).scale(REACH));
        var hitPart = BoardBlock.pick(be.interactables(), level.getBlockState(pos), from, to);
        if (hitPart == null) return;
        for (var placed : be.getSchematic().components()) {
            if (!placed.uuid.equals(hitPart.uuid())) continue;
            // The first part with a matching uuid decides the outcome, so the search stops there.
            if (!(placed.component instanceof PotentiometerComponent)) return;
            var dir = event.getScrollDeltaY();
            if (dir == 0) return;
            // Cancelling keeps the wheel from also being handled elsewhere, such as the hotbar.
            event.setCanceled(true);
            int step = player.isShiftKeyDown() ? 1 : 5;
            int v = placed.get(PotentiometerComponent.VALUE);
            // Example: value 98 with step 5 scrolled up gives 103, clamped to 100.
            v = Mth.clamp(v + (dir > 0 ? step : -step), 0, 100);
            // At a bound nothing changes, so no packet or message is sent, although the event
            // stays cancelled.
            if (v == placed.get(PotentiometerComponent.VALUE)) return;
            placed.set(PotentiometerComponent.VALUE, v);
            var tag = new CompoundTag();
            tag.put(PotentiometerComponent.VALUE.id().toString(), IntTag.valueOf(v));
            PacketDistributor.sendToServer(
                    new UpdateComponentPayload(pos, placed.uuid, PotentiometerComponent.VALUE.id(), tag));
            // The true flag shows the percentage on the action bar.
            player.displayClientMessage(Component.literal(v + "%"), true);
            return;
        }
    }
}
