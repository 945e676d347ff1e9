/*
 * Concrete constant-speed motor block. It inherits all state, shape, placement and node logic from
 * AbstractPGMotorBlock and only binds the simulation device type and the block entity class and
 * type.
 */
package io.github.galranex.voltworks.motor;

import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.simibubi.create.foundation.block.IBE;

import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksDevices;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The electrically driven constant-speed motor block, backed by
 * {@link ConstantSpeedMotorBlockEntity}.
 */
public class ConstantSpeedMotorBlock extends AbstractPGMotorBlock implements IBE<ConstantSpeedMotorBlockEntity> {

    public ConstantSpeedMotorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Each call reads the registered constant-speed motor device entry, so every placed motor of
     * this block shares one device type.
     */
    @Override
    public SimulatedDeviceType<PGMotorDevice> getDevice() {
        return VoltworksDevices.CONSTANT_SPEED_MOTOR_DEVICE.get();
    }

    @Override
    public Class<ConstantSpeedMotorBlockEntity> getBlockEntityClass() {
        return ConstantSpeedMotorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ConstantSpeedMotorBlockEntity> getBlockEntityType() {
        return VoltworksBlockEntities.CONSTANT_SPEED_MOTOR_BE.get();
    }
}
