/*
 * Draws a glow overlay model on the circuit design table whose brightness follows the block
 * entity's power, turned to match the table's facing and blended additively.
 */
package io.github.galranex.voltworks.circuits.editor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;
import com.simibubi.create.foundation.render.RenderTypes;

import io.github.galranex.voltworks.client.VoltworksPartialModels;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

public class CircuitDesignTableRenderer extends SafeBlockEntityRenderer<CircuitDesignTableBlockEntity> {
    public CircuitDesignTableRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(
            CircuitDesignTableBlockEntity blockEntity,
            float partialTicks, PoseStack ms, MultiBufferSource bufferSource,
            int light, int overlay
    ) {
        // Maps power 15..30 onto 0..1; for example, power 21 gives (21 - 15) / 15 = 0.4, and
        // anything at or below 15 clamps to 0 on the next line.
        float percent = ((float) blockEntity.power() - 15F) / 15F;
        percent = Mth.clamp(percent, 0, 1);
        var state = blockEntity.getBlockState();
        var glowOverlay = CachedBuffers.partial(VoltworksPartialModels.CIRCUIT_TABLE_GLOW, state);
        // The grey level tops out at 192 rather than 255; the 0.4 example gives 76 after
        // truncation, and that value fills all three color channels.
        int color = (int)(percent * 192F);

        // Tables facing east or west turn the overlay a quarter turn about the block center, while
        // north and south leave it unrotated.
        glowOverlay.rotateYCenteredDegrees(
                state.getValue(CircuitDesignTableBlock.HORIZONTAL_FACING).getAxis() == Direction.Axis.X
                        ? 90F
                        : 0F
        ).disableDiffuse().color(color, color, color, 255)
                .renderInto(ms, bufferSource.getBuffer(
                        RenderTypes.additive()));

    }
}
