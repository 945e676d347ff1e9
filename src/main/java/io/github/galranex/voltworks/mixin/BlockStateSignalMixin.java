/*
 * Raises the weak and the direct redstone signal of every block state to the value
 * RedstoneLinks.outputSignal gives for that position and side, whenever that value is higher than
 * the vanilla one.
 */
package io.github.galranex.voltworks.mixin;

import io.github.galranex.voltworks.redstone.RedstoneLinks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateSignalMixin {
    @Inject(method = "getSignal", at = @At("RETURN"), cancellable = true)
    private void voltworks$cableSignal(BlockGetter level, BlockPos pos, Direction direction,
            CallbackInfoReturnable<Integer> cir) {
        // This runs after vanilla has worked out its value, so both numbers can be compared.
        int extra = RedstoneLinks.outputSignal(level, pos, direction);
        // The link value can only raise a signal and never lower it. Vanilla 15 with a link of 7
        // stays 15.
        if (extra > cir.getReturnValue()) cir.setReturnValue(extra);
    }

    @Inject(method = "getDirectSignal", at = @At("RETURN"), cancellable = true)
    private void voltworks$cableDirectSignal(BlockGetter level, BlockPos pos, Direction direction,
            CallbackInfoReturnable<Integer> cir) {
        // The same lookup feeds the strong signal, so a link output counts as both weak and strong
        // power.
        int extra = RedstoneLinks.outputSignal(level, pos, direction);
        if (extra > cir.getReturnValue()) cir.setReturnValue(extra);
    }
}
