/*
 * Gives wall wires the first chance at a dye interaction. When WallWirePlacement.dye accepts the
 * server player's connection and held stack, the default dyeing is cancelled. Otherwise the
 * original behaviour runs unchanged.
 */
package io.github.galranex.voltworks.mixin;

import com.george_vi.electroenergetics.content.wire_spool.DyeWireInteractionBehaviour;
import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;

import io.github.galranex.voltworks.wallwire.WallWirePlacement;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DyeWireInteractionBehaviour.class, remap = false)
public abstract class DyeWireInteractionBehaviourMixin {
    /**
     * require = 0 keeps loading working if the target method is absent.
     */
    @Inject(method = "interactWire", at = @At("HEAD"), cancellable = true, require = 0)
    private void voltworks$dyeWallWire(final NodeConnectionPoint point, final Level level, final Player player,
            final ItemStack stack, final CallbackInfo ci) {
        // Non-server players skip this, so the default dye handling runs for them.
        if (player instanceof final ServerPlayer sp && WallWirePlacement.dye(sp, point.connection(), stack)) {
            ci.cancel();
        }
    }
}
