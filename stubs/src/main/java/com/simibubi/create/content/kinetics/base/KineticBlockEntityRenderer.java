// Stand-in for Create's KineticBlockEntityRenderer (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics.base;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Draws a kinetic block's model turned by its speed. Drawing itself is a no-op here; the angle maths is kept. */
public class KineticBlockEntityRenderer<T extends KineticBlockEntity> extends SafeBlockEntityRenderer<T> {
    public KineticBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    protected void renderSafe(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        standardKineticRotationTransform(CachedBuffers.block(be.getBlockState()), be, light)
                .renderInto(ms, buffer.getBuffer(RenderType.solid()));
    }

    public static SuperByteBuffer standardKineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity be, int light) {
        BlockState state = be.getBlockState();
        Direction.Axis axis = state.getBlock() instanceof IRotate r ? r.getRotationAxis(state) : Direction.Axis.Y;
        return kineticRotationTransform(buffer, be, axis, getAngleForBe(be, axis), light);
    }

    public static SuperByteBuffer kineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity be, Direction.Axis axis, float angle, int light) {
        return buffer.light(light).rotateCentered(angle, Direction.get(Direction.AxisDirection.POSITIVE, axis));
    }

    /** Radians turned so far: degrees per tick at the block's speed times the level's game time. */
    public static float getAngleForBe(KineticBlockEntity be, Direction.Axis axis) {
        float time = be.getLevel() == null ? 0 : be.getLevel().getGameTime();
        return ((time * KineticBlockEntity.convertToAngular(be.getSpeed())) % 360) / 180 * (float) Math.PI;
    }
}
