/*
 * Defines a horizontally facing electrical device block with two nodes on the back edge of its
 * top. Node positions are stored for a north-facing table and rotated to the current facing
 * whenever the electrical side asks for them. A right-click on the server opens the block entity's
 * main screen. Removing the block drops the holder slot's item, and rotation and mirroring only
 * change the facing.
 */
package io.github.galranex.voltworks.circuits.editor;

import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.base.SimpleElectricalDeviceBlock;
import com.simibubi.create.foundation.block.IBE;

import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksDevices;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The circuit design table: an electrical load (480 Ω between its two nodes) whose block entity
 * holds the schematic being drawn. Right-click opens its main screen.
 */
public class CircuitDesignTableBlock extends SimpleElectricalDeviceBlock<CircuitDesignTableDevice>
        implements IBE<CircuitDesignTableBlockEntity> {

    /**
     * Facing uses the vanilla horizontal-facing property, so rotate and mirror can use vanilla
     * Rotation and Mirror directly.
     */
    public static final DirectionProperty HORIZONTAL_FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Node positions on the back edge of the table top, for a table facing north. */
    private static final Vec3[] NODES = {new Vec3(0.25, 1.0, 0.875), new Vec3(0.75, 1.0, 0.875)};

    public CircuitDesignTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north, the frame in which NODES is defined.
        registerDefaultState(defaultBlockState().setValue(HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(HORIZONTAL_FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces opposite to the placer's horizontal direction, so the table's front points at the
        // player.
        return defaultBlockState().setValue(HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public SimulatedDeviceType<CircuitDesignTableDevice> getDevice() {
        // Supplies the registered device type that backs this block's electrical behaviour.
        return VoltworksDevices.DESIGN_TABLE_DEVICE.get();
    }

    /** A north-frame point turned to the table's facing around the block centre. */
    private static Vec3 node(BlockState state, int id) {
        // Any id other than 1 falls back to node 0.
        Vec3 p = NODES[id == 1 ? 1 : 0];
        // Offsets are taken from the block centre so each case below is a quarter or half turn
        // about (0.5, 0.5).
        double x = p.x - 0.5, z = p.z - 0.5;
        return switch (state.getValue(HORIZONTAL_FACING)) {
            // Node 0 (0.25, 0.875) has offsets x = -0.25, z = 0.375, so SOUTH gives (0.75, 0.125),
            // on the opposite edge and side.
            case SOUTH -> new Vec3(0.5 - x, p.y, 0.5 - z);
            // For node 0, EAST gives (0.5 - 0.375, 0.5 - 0.25) = (0.125, 0.25).
            case EAST -> new Vec3(0.5 - z, p.y, 0.5 + x);
            // For node 0, WEST gives (0.5 + 0.375, 0.5 + 0.25) = (0.875, 0.75).
            case WEST -> new Vec3(0.5 + z, p.y, 0.5 - x);
            // NORTH is the frame NODES is written in, so the point is returned as it is.
            default -> p;
        };
    }

    @Override
    public Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state) {
        // Both nodes are always reported, keyed 0 and 1, using the same rotation as
        // getNodePosition so the two queries agree.
        Map<Integer, Vec3> map = new HashMap<>();
        map.put(0, node(state, 0));
        map.put(1, node(state, 1));
        return map;
    }

    @Override
    public Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
        // Unknown ids get node 0's position, matching node().
        return node(state, id);
    }

    @Override
    public MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
        // The translation key ends in the raw id, e.g. "voltworks.node.circuit_design_table_1".
        return Component.translatable("voltworks.node.circuit_design_table_" + id);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Without a table block entity at the position, the click passes on to other handlers.
        if (!(level.getBlockEntity(pos) instanceof CircuitDesignTableBlockEntity table))
            return InteractionResult.PASS;
        // Only the server opens the screen. table::sendToMenu writes the position then the client
        // tag, the order AbstractCircuitDesignTableMenu.createOnClient reads them in.
        if (player instanceof ServerPlayer serverPlayer)
            IMultiScreenHandlerFactory.openScreen(serverPlayer, table, table::sendToMenu, CircuitDesignTableBlockEntity.MAIN_SCREEN);
        // Both sides report the click as handled, so the client does not fall through to other
        // interactions.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Drops only when the block itself changes; a state change within the same block, such as a
     * new facing, keeps the item.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The holder slot's item drops when the table goes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CircuitDesignTableBlockEntity table)
            Containers.dropContents(level, pos, table.inventory);
        // The drop runs before super.onRemove, while getBlockEntity can still return the table.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only the facing turns; the node positions follow through node().
        return state.setValue(HORIZONTAL_FACING, rotation.rotate(state.getValue(HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into a rotation for the current facing, so a flipped facing becomes
        // its opposite and nothing else changes.
        return state.rotate(mirror.getRotation(state.getValue(HORIZONTAL_FACING)));
    }

    @Override
    public Class<CircuitDesignTableBlockEntity> getBlockEntityClass() {
        return CircuitDesignTableBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CircuitDesignTableBlockEntity> getBlockEntityType() {
        // Must be the same type the block entity passes to its own constructor.
        return VoltworksBlockEntities.DESIGN_TABLE_BE.get();
    }
}
