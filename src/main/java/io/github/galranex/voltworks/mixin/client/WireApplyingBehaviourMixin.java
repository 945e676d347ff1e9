package io.github.galranex.voltworks.mixin.client;

import com.george_vi.electroenergetics.client.ElectricPropertiesOverlay;
import com.george_vi.electroenergetics.content.wire_spool.WireApplyingBehaviour;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import io.github.galranex.voltworks.cord.CordPair;
import io.github.galranex.voltworks.cord.CordSpoolItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that stops the wire-applying behaviour from ticking while the player holds a
 * {@link CordSpoolItem}, unless the crosshair is on node 2 or 3 of a block that has
 * {@link CordPair} ends.
 * <p>Injects at {@code HEAD} of {@link WireApplyingBehaviour#tick()} and calls
 * {@code ci.cancel()} when the guard fires, after clearing the overlay state that the
 * tick would otherwise reset.
 */
@Mixin(value = WireApplyingBehaviour.class, remap = false)
public class WireApplyingBehaviourMixin {

    /**
     * Cancels the client tick when a cord spool is held and the target is not a cord socket.
     * The original code runs normally for non-cord items and for cord sockets.
     * @param ci the Mixin callback info (cancelled when guard fires)
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private static void voltworks$cordOnlySockets(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // With no player or level, the original tick runs unchanged.
        if (mc.player == null || mc.level == null) return;
        // Only the main hand is checked, so a cord spool held in the off hand does not trigger the
        // guard.
        if (!(mc.player.getMainHandItem().getItem() instanceof CordSpoolItem)) return;
        // Non-block hits, blocks without CordPair ends, and node ids other than 2 and 3 all fall
        // through to the cancel.
        if (mc.hitResult instanceof BlockHitResult hit) {
            if (CordPair.ends(mc.level, hit.getBlockPos()) != null) {
                InWorldNode node = InWorldNode.getHitNode(hit, mc.level);
                // nodes 2 and 3 of a cord block are left to the original behaviour
                if (node != null && (node.id() == 2 || node.id() == 3)) return;
            }
        }
        // The suppressed tick would normally reset this state, so clear it here.
        WireApplyingBehaviour.targetingDetachedNode = null;
        ElectricPropertiesOverlay.INSTANCE.invalidConnection = false;
        ElectricPropertiesOverlay.INSTANCE.connectionTooLong = false;
        ElectricPropertiesOverlay.INSTANCE.removeHoveredNode();
        // The reset happens before the cancel, so the overlay does not keep an invalid or too-long
        // flag, or a hovered node, from an earlier tick.
        ci.cancel();
    }
}
