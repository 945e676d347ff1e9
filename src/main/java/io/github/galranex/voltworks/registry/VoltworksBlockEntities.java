/*
 * Registers the block entity types under the "voltworks" namespace through one deferred register,
 * and each entry's supplier pairs a block entity constructor with the blocks allowed to host it.
 * The suppliers call get() on holders from VoltworksBlocks, so they work only once blocks have
 * been registered. Nothing here runs until register(bus) has hooked the register onto the mod
 * event bus.
 */
package io.github.galranex.voltworks.registry;

import io.github.galranex.voltworks.battery.BatteryBlockEntity;
import io.github.galranex.voltworks.board.BoardBlockEntity;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableBlockEntity;
import io.github.galranex.voltworks.motor.ConstantSpeedMotorBlockEntity;
import io.github.galranex.voltworks.reel.CableReelBlockEntity;
import io.github.galranex.voltworks.servo.ServoBlockEntity;
import io.github.galranex.voltworks.solar.SolarPanelBearingBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Voltworks block entity types, each bound to the blocks from {@link VoltworksBlocks} that carry it.
 */
public final class VoltworksBlockEntities { private VoltworksBlockEntities() {}

    /**
     * Entries added below are only queued; the types exist and the holders resolve only once the
     * registry event fires on the bus passed to register.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "voltworks");

    /**
     * The block array lists every block that may carry this type, and a BoardBlockEntity on any
     * other block fails the type's isValid check. The null passed to build is the data-fixer type,
     * so no data fixing is applied to this entity's saved data.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BoardBlockEntity>> BOARD_BE =
        BLOCK_ENTITIES.register("circuit_board", () -> BlockEntityType.Builder
            .of(BoardBlockEntity::new, new Block[]{VoltworksBlocks.BOARD.get()}).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CircuitDesignTableBlockEntity>> DESIGN_TABLE_BE =
        BLOCK_ENTITIES.register("circuit_design_table", () -> BlockEntityType.Builder
            .of(CircuitDesignTableBlockEntity::new, new Block[]{VoltworksBlocks.DESIGN_TABLE.get()}).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ServoBlockEntity>> SERVO_BE =
        BLOCK_ENTITIES.register("servo", () -> BlockEntityType.Builder
            .of(ServoBlockEntity::new, new Block[]{VoltworksBlocks.SERVO.get()}).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConstantSpeedMotorBlockEntity>> CONSTANT_SPEED_MOTOR_BE =
        BLOCK_ENTITIES.register("constant_speed_motor", () -> BlockEntityType.Builder
            .of(ConstantSpeedMotorBlockEntity::new, new Block[]{VoltworksBlocks.CONSTANT_SPEED_MOTOR.get()}).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarPanelBearingBlockEntity>> SOLAR_PANEL_BEARING_BE =
        BLOCK_ENTITIES.register("solar_panel_bearing", () -> BlockEntityType.Builder
            .of(SolarPanelBearingBlockEntity::new, new Block[]{VoltworksBlocks.SOLAR_PANEL_BEARING.get()}).build(null));
    /**
     * One type serves all four reel blocks, so cord, cable and both small variants share
     * CableReelBlockEntity and its saved data layout. A new reel block must be added to this array
     * or its block entity will not be valid there.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CableReelBlockEntity>> CABLE_REEL_BE =
        BLOCK_ENTITIES.register("cable_reel", () -> BlockEntityType.Builder
            .of(CableReelBlockEntity::new, new Block[]{VoltworksBlocks.CORD_REEL.get(), VoltworksBlocks.CABLE_REEL.get(),
                VoltworksBlocks.SMALL_CORD_REEL.get(), VoltworksBlocks.SMALL_CABLE_REEL.get()}).build(null));

    /**
     * Like every entry here, the battery type resolves its block inside the supplier rather than
     * at class load, because VoltworksBlocks.BATTERY.get() throws until the block registry has
     * run.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BatteryBlockEntity>> BATTERY_BE =
        BLOCK_ENTITIES.register("battery", () -> BlockEntityType.Builder
            .of(BatteryBlockEntity::new, new Block[]{VoltworksBlocks.BATTERY.get()}).build(null));

    public static void register(IEventBus bus) { BLOCK_ENTITIES.register(bus); }
}
