// Stand-in for Create's ControlledContraptionEntity (host stand-in, written from the mod's calls).
package com.simibubi.create.content.contraptions;

import com.simibubi.create.AllEntityTypes;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A contraption turned about one axis by a controlling block entity (a bearing), by {@link #setAngle}. */
public class ControlledContraptionEntity extends AbstractContraptionEntity {
    /** The angle, synced to clients. */
    private static final EntityDataAccessor<Float> ANGLE =
            SynchedEntityData.defineId(ControlledContraptionEntity.class, EntityDataSerializers.FLOAT);
    protected BlockPos controllerPos;
    protected Direction.Axis rotationAxis = Direction.Axis.Y;
    protected float prevAngle;
    protected float angle;

    public ControlledContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static ControlledContraptionEntity create(Level world, IControlContraption controller, Contraption contraption) {
        ControlledContraptionEntity entity = new ControlledContraptionEntity(AllEntityTypes.CONTROLLED_CONTRAPTION.get(), world);
        entity.controllerPos = controller.getBlockPosition();
        entity.setContraption(contraption);
        return entity;
    }

    public void setRotationAxis(Direction.Axis axis) { rotationAxis = axis; }

    public Direction.Axis getRotationAxis() { return rotationAxis; }

    /** Degrees about the rotation axis. */
    public void setAngle(float angle) {
        this.angle = angle;
        if (!level().isClientSide) entityData.set(ANGLE, angle);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANGLE, 0f);
    }

    public float getAngle(float partialTicks) {
        // Create's class blends the two angles with AngleHelper.angleLerp, which takes the short
        // way round, while this stub blends them in a straight line: with prevAngle 350, angle 10
        // and partialTicks 0.5 it gives 180 where Create gives 360.
        return partialTicks == 1 ? angle : prevAngle + (angle - prevAngle) * partialTicks;
    }

    @Override
    public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
        return VecHelper.rotate(localPos, getAngle(partialTicks), rotationAxis);
    }

    @Override
    public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
        return VecHelper.rotate(localPos, -getAngle(partialTicks), rotationAxis);
    }

    @Override
    protected StructureTransform makeStructureTransform() {
        BlockPos offset = BlockPos.containing(getAnchorVec().add(.5, .5, .5));
        float x = rotationAxis == Direction.Axis.X ? angle : 0;
        float y = rotationAxis == Direction.Axis.Y ? angle : 0;
        float z = rotationAxis == Direction.Axis.Z ? angle : 0;
        return new StructureTransform(offset, x, y, z);
    }

    @Override
    protected void tickContraption() {
        // Create's tickContraption also calls tickActors at this point so the carried blocks'
        // movement behaviours run each tick; this stub never does.
        prevAngle = angle;
        if (level().isClientSide) {
            angle = entityData.get(ANGLE);
            return;
        }
        if (controllerPos == null) return;
        IControlContraption controller = getController();
        if (controller == null || !controller.isValid()) {
            disassemble();
            return;
        }
        if (!controller.isAttachedTo(this)) controller.attach(this);
    }

    protected IControlContraption getController() {
        if (controllerPos == null || !level().isLoaded(controllerPos)) return null;
        return level().getBlockEntity(controllerPos) instanceof IControlContraption c ? c : null;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        controllerPos = tag.contains("Controller") ? BlockPos.of(tag.getLong("Controller")) : null;
        rotationAxis = Direction.Axis.values()[tag.getInt("Axis")];
        setAngle(prevAngle = tag.getFloat("Angle"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (controllerPos != null) tag.putLong("Controller", controllerPos.asLong());
        tag.putInt("Axis", rotationAxis.ordinal());
        tag.putFloat("Angle", angle);
    }
}
