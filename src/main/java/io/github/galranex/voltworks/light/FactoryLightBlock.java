package io.github.galranex.voltworks.light;

import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.base.SimpleElectricalDeviceBlock;

import io.github.galranex.voltworks.registry.VoltworksDevices;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A ceiling light that joins neighbours on the same axis into one run. Each block
 * is a resistor between its two nodes; only the outer ends of a run expose nodes,
 * and the device bridges each section to the next.
 */
public class FactoryLightBlock extends SimpleElectricalDeviceBlock<FactoryLightDevice> {

    /** the horizontal axis the light runs along */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /** glow level {@code 0..3}, set by the device from the filament temperature */
    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 3);

    /**
     * Where this cell sits in its run: {@code 0} alone; along Z {@code 1}, {@code 2}, {@code 3}
     * are the negative end, a middle section and the positive end; along X {@code 4},
     * {@code 5}, {@code 6} the same.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 6);

    /** whether node {@code 0} sits on the negative end */
    public static final BooleanProperty FLIP = BooleanProperty.create("flip");

    public FactoryLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(AXIS, Direction.Axis.X)
                .setValue(POWER, 0)
                .setValue(PART, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(AXIS, POWER, PART, FLIP);
    }

    /** Does {@code pos} extend this light's run, rather than end on something else? */
    private static boolean joins(BlockGetter level, BlockPos pos, Direction.Axis axis) {
        BlockState s = level.getBlockState(pos);
        // A light on the other axis does not join, so it ends the run.
        return s.getBlock() instanceof FactoryLightBlock && s.getValue(AXIS) == axis;
    }

    /** The part for a cell with the given neighbours along its run. */
    private static int partAt(BlockGetter level, BlockPos pos, Direction.Axis axis) {
        // WEST and NORTH are the negative sides. Three lights in a row along x get 4, 5 and 6,
        // west to east.
        Direction neg = axis == Direction.Axis.X ? Direction.WEST : Direction.NORTH;
        boolean back = joins(level, pos.relative(neg), axis);
        boolean front = joins(level, pos.relative(neg.getOpposite()), axis);
        // z runs use parts 1..3, x runs 4..6
        boolean z = axis == Direction.Axis.Z;
        if (back && front) return z ? 2 : 5;
        if (front) return z ? 1 : 4;
        if (back) return z ? 3 : 6;
        return 0;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        Direction face = context.getClickedFace();
        // Continue the axis of a light placed against, when extending it along its run
        BlockPos anchorPos = context.getClickedPos().relative(face, -1);
        BlockState anchor = level.getBlockState(anchorPos);
        Direction.Axis axis = anchor.getBlock() instanceof FactoryLightBlock
                && face.getAxis().isHorizontal()
                && anchor.getValue(AXIS) == face.getAxis()
                ? face.getAxis()
                : context.getHorizontalDirection().getAxis();
        return defaultBlockState().setValue(AXIS, axis).setValue(PART, partAt(level, context.getClickedPos(), axis));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        BlockState out = super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        // Only horizontal neighbours can change the part. The returned state is checked because
        // super may give a different block.
        if (out.getBlock() instanceof FactoryLightBlock && direction.getAxis().isHorizontal()) {
            return out.setValue(PART, partAt(level, pos, out.getValue(AXIS)));
        }
        return out;
    }

    /** Joined sides run to the block edge; free ends stop a pixel short. */
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The box sits in the top half, y 8 to 16. A lone light is inset on both ends, while part
        // 4 spans x from 1 to 16.
        int part = state.getValue(PART);
        boolean negEnd = part == 1 || part == 4;
        boolean posEnd = part == 3 || part == 6;
        int lo = negEnd || part == 0 ? 1 : 0;
        int hi = posEnd || part == 0 ? 15 : 16;
        return state.getValue(AXIS) == Direction.Axis.Z
                ? Block.box(1, 8, lo, 15, 16, hi)
                : Block.box(lo, 8, 1, hi, 16, 15);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change to the same block, such as POWER, keeps the glow; only a real removal
        // clears it.
        if (!state.is(newState.getBlock()) && !level.isClientSide) {
            FactoryLightGlowBlock.project(level, pos, 0);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public SimulatedDeviceType<FactoryLightDevice> getDevice() {
        return VoltworksDevices.FACTORY_LIGHT_DEVICE.get();
    }

    // ─── nodes ────────────────────────────────────────────────────────────────────────────────────────

    /** Nodes sit six pixels in from either end; node 0 is on the positive end unless flipped. */
    private static Vec3 node(BlockState state, int id) {
        // Node 0 is on the positive side when FLIP is false, and node 1 when it is true. 0.375 is
        // six pixels, so unflipped node 0 sits at x 0.875.
        double sign = (id == 0) != state.getValue(FLIP) ? 0.375 : -0.375;
        return state.getValue(AXIS) == Direction.Axis.X
                ? new Vec3(0.5 + sign, 0.5625, 0.5)
                : new Vec3(0.5, 0.5625, 0.5 + sign);
    }

    /** ends carry a node each, middle sections take the run through them */
    private static boolean hasNode(BlockState state, int id) {
        int part = state.getValue(PART);
        if (part == 0) return true;
        boolean negEnd = part == 1 || part == 4;
        boolean posEnd = part == 3 || part == 6;
        // Middle sections (2 and 5) expose no node; a lone light exposes both.
        return (id == 0) != state.getValue(FLIP) ? posEnd : negEnd;
    }

    @Override
    public Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state) {
        Map<Integer, Vec3> map = new HashMap<>();
        for (int id = 0; id < 2; id++) if (hasNode(state, id)) map.put(id, node(state, id));
        return map;
    }

    @Override
    public Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
        // Gives a position even for ids that hasNode leaves out.
        return node(state, id);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        if (rotation == Rotation.NONE) return state;
        int part = state.getValue(PART);
        boolean z = state.getValue(AXIS) == Direction.Axis.Z;
        // A half turn keeps the axis and swaps the ends; a quarter turn moves the part to the
        // other axis. For example, a north end turned clockwise becomes an east end, part 6.
        boolean quarter = rotation != Rotation.CLOCKWISE_180;
        boolean cw = rotation == Rotation.CLOCKWISE_90;
        int partAfter;
        if (part == 0) {
            partAfter = 0;
        } else if (!quarter) {
            partAfter = switch (part) {
                case 1 -> 3;
                case 3 -> 1;
                case 4 -> 6;
                case 6 -> 4;
                default -> part;
            };
        } else if (z) {
            partAfter = switch (part) {
                case 1 -> cw ? 6 : 4;
                case 3 -> cw ? 4 : 6;
                default -> 5;
            };
        } else {
            partAfter = switch (part) {
                case 4 -> cw ? 1 : 3;
                case 6 -> cw ? 3 : 1;
                default -> 2;
            };
        }
        // This points to node 0's end. Rotating it and reading its sign back keeps node 0 on the
        // same physical end.
        Direction node0End = Direction.get(
                state.getValue(FLIP) ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE,
                state.getValue(AXIS));
        Direction rotated = rotation.rotate(node0End);
        return state
                .setValue(AXIS, rotated.getAxis())
                .setValue(FLIP, rotated.getAxisDirection() == Direction.AxisDirection.NEGATIVE)
                .setValue(PART, partAfter);
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
        return Component.translatable("voltworks.node.factory_light_" + id);
    }
}
