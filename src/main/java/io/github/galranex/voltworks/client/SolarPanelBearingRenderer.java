/*
 * Draws two models for the solar panel bearing block entity, both into the solid buffer. A half
 * shaft facing away from FACING turns with the entity's kinetic rotation. A rotor model is turned
 * about the facing axis by an angle in degrees from the block entity, then rotated to match the
 * facing.
 */
package io.github.galranex.voltworks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import io.github.galranex.voltworks.solar.SolarPanelBearingBlock;
import io.github.galranex.voltworks.solar.SolarPanelBearingBlockEntity;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the solar panel bearing: a half shaft pointing opposite the facing, and the
 * rotor spinning around the facing axis by the block entity's interpolated angle.
 */
public class SolarPanelBearingRenderer extends KineticBlockEntityRenderer<SolarPanelBearingBlockEntity> {
    public SolarPanelBearingRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(SolarPanelBearingBlockEntity be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        // Other blocks lack FACING, and reading it from them would throw.
        if (!(state.getBlock() instanceof SolarPanelBearingBlock)) return;
        Direction facing = state.getValue(SolarPanelBearingBlock.FACING);
        VertexConsumer solid = buffer.getBuffer(RenderType.solid());

        // Half shaft on the side opposite the facing
        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, facing.getOpposite());
        // The shaft uses the standard kinetic rotation, not the bearing's own angle.
        standardKineticRotationTransform(shaft, be, light).renderInto(ms, solid);

        SuperByteBuffer rotor = CachedBuffers.partial(VoltworksPartialModels.SOLAR_PANEL_BEARING_ROTOR, state);

        // Spin around the facing axis; the angle is in degrees
        float angle = be.getInterpolatedAngle(partialTicks - 1);
        // Degrees become radians here: 90 degrees gives about 1.571.
        kineticRotationTransform(rotor, be, facing.getAxis(), (float) (angle / 180 * Math.PI), light);

        // Orient the rotor model toward the facing
        if (facing.getAxis().isHorizontal())
            rotor.rotateCentered(AngleHelper.rad(AngleHelper.horizontalAngle(facing.getOpposite())), Direction.UP);
        // Vertical facings get an extra -90 degrees for UP or +90 for DOWN about the east axis,
        // added to the vertical angle.
        if (facing.getAxis().isVertical())
            rotor.rotateCentered(AngleHelper.rad((facing == Direction.UP ? -90 : 90)
                    + AngleHelper.verticalAngle(facing)), Direction.EAST);
        else
            rotor.rotateCentered(AngleHelper.rad(AngleHelper.verticalAngle(facing)), Direction.EAST);
        rotor.rotateCentered(AngleHelper.rad(AngleHelper.verticalAngle(facing)), Direction.EAST);

        // Drawing happens only after all the rotations have been queued on the rotor.
        rotor.renderInto(ms, solid);
    }
}
