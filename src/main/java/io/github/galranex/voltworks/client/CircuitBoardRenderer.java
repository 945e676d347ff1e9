package io.github.galranex.voltworks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import io.github.galranex.voltworks.board.BoardBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Block entity renderer of the board. Plate, traces and parts are all in {@link CircuitBoardModel}'s
 * quads (cached on the block entity, cleared when its model changes), so nothing is drawn here.
 */
public class CircuitBoardRenderer extends SafeBlockEntityRenderer<BoardBlockEntity> {
    public CircuitBoardRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(BoardBlockEntity be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        // Everything is in the baked model.
    }
}
