/*
 * Draws the servo's moving part, a half-shaft model that turns with the block entity's rotation
 * and faces the direction in the block state.
 */
package io.github.galranex.voltworks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import io.github.galranex.voltworks.servo.ServoBlock;
import io.github.galranex.voltworks.servo.ServoBlockEntity;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

/** Renders the servo's rotating half shaft on its facing side. */
public class ServoRenderer extends KineticBlockEntityRenderer<ServoBlockEntity> {
    public ServoRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(ServoBlockEntity be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        // Reading FACING from a state without that property would throw, so other blocks are
        // skipped.
        if (!(state.getBlock() instanceof ServoBlock)) return;

        // partialFacing points the cached half-shaft model along FACING.
        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state,
                state.getValue(ServoBlock.FACING));
        // The shaft is rotated by the block entity's kinetic rotation, then drawn as solid
        // geometry.
        standardKineticRotationTransform(shaft, be, light).renderInto(ms, buffer.getBuffer(RenderType.solid()));
    }
}
