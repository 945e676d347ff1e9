/*
 * Renders a motor's half shaft from Create's partial model, turned toward the block's FACING side.
 * The standard kinetic transform rotates it by the block entity's speed and applies the light, and
 * it is drawn in the solid layer.
 */
package io.github.galranex.voltworks.motor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

/** Renders a motor's rotating half shaft on its facing side. */
public class PGMotorRenderer extends KineticBlockEntityRenderer<AbstractPGMotorBlockEntity> {
    public PGMotorRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(AbstractPGMotorBlockEntity be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        // getValue throws for a property the state lacks, so a block entity whose state is not a
        // motor block draws nothing.
        if (!(state.getBlock() instanceof AbstractPGMotorBlock))
            return;
        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state,
                state.getValue(AbstractPGMotorBlock.FACING));
        standardKineticRotationTransform(shaft, be, light).renderInto(ms, buffer.getBuffer(RenderType.solid()));
    }
}
