package io.github.galranex.voltworks.motor;

import io.github.galranex.voltworks.registry.VoltworksBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A motor that always turns at the configured top speed while powered. The electrical stress
 * sets the stress capacity it adds: capacity per RPM = stress / speed, so the whole electrical
 * power is offered at that speed. Unpowered, it stops.
 */
public class ConstantSpeedMotorBlockEntity extends AbstractPGMotorBlockEntity {

    /** Speed sign and magnitude currently generated (RPM, before the facing is applied). */
    private float speed;
    /** Stress capacity per RPM currently offered. */
    private float capacity;

    public ConstantSpeedMotorBlockEntity(BlockPos pos, BlockState state) {
        super(VoltworksBlockEntities.CONSTANT_SPEED_MOTOR_BE.get(), pos, state);
    }

    @Override
    protected void onElectricalStress(float newStress) {
        // The voltage's sign picks the direction; zero stress stops the motor.
        float newSpeed = newStress == 0 ? 0 : Math.signum(newStress) * maxRPM();
        float newCapacity = (float) MotorPower.capacityPerRpm(newStress, newSpeed);
        if (newSpeed == speed && newCapacity == capacity)
            return;
        speed = newSpeed;
        capacity = newCapacity;
        updateGeneratedRotation();
        notifyUpdate();
    }

    @Override
    public float getGeneratedSpeed() {
        return convertToDirection(speed, getBlockState().getValue(AbstractPGMotorBlock.FACING));
    }

    @Override
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = capacity;
        return capacity;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putFloat("MotorSpeed", speed);
        tag.putFloat("Capacity", capacity);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        speed = tag.getFloat("MotorSpeed");
        capacity = tag.getFloat("Capacity");
    }
}
