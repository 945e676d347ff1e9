/*
 * Defines the block side of a shaft-driven electrical motor, whose block state pairs FACING with a
 * ROLL flag. Both values decide where the two electrical nodes sit, while FACING alone decides the
 * outline and the shaft side. On placement the block looks for neighbouring rotating blocks whose
 * shafts point at the new position and turns its single shaft toward them, falling back to the
 * player's view. Outline shapes are built once per facing in a static table, and node positions
 * come from a static lookup keyed by the state. getRotatedBlockState, rotate and mirror keep
 * FACING and ROLL in line with those tables.
 */
package io.github.galranex.voltworks.motor;

import com.george_vi.electroenergetics.foundation.base.DirectionalKineticElectricBlock;
import com.george_vi.electroenergetics.foundation.base.DirectionalRolledDeviceBlock;
import com.simibubi.create.content.kinetics.base.IRotate;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.createmod.catnip.data.Iterate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared block logic for the parallel-generation motors: two electrical
 * nodes whose positions depend on the facing and roll state (roll is
 * toggled by rotating around the facing axis), shaft-aware placement and
 * a two-box outline.
 */
public abstract class AbstractPGMotorBlock extends DirectionalKineticElectricBlock<PGMotorDevice> {

    public static final BooleanProperty ROLL = DirectionalRolledDeviceBlock.ROLL;

    // Node positions per facing+roll state, keyed by facing name + roll value.
    private static final Map<String, Vec3[]> NODES = new HashMap<>();
    static {
        // Each pair sits 0.0625 in from the face opposite FACING, with the two nodes 0.25 apart.
        // For the four horizontal facings both ROLL values hold the same pair, so ROLL only moves
        // the nodes for UP and DOWN, where the pair lies along z instead of x.
        NODES.put("NORTHfalse", new Vec3[]{new Vec3(0.375, 0.84375, 0.9375),  new Vec3(0.625, 0.84375, 0.9375)});
        NODES.put("NORTHtrue",  new Vec3[]{new Vec3(0.375, 0.84375, 0.9375),  new Vec3(0.625, 0.84375, 0.9375)});
        NODES.put("EASTfalse",  new Vec3[]{new Vec3(0.0625, 0.84375, 0.375),  new Vec3(0.0625, 0.84375, 0.625)});
        NODES.put("EASTtrue",   new Vec3[]{new Vec3(0.0625, 0.84375, 0.375),  new Vec3(0.0625, 0.84375, 0.625)});
        NODES.put("SOUTHfalse", new Vec3[]{new Vec3(0.625, 0.84375, 0.0625),  new Vec3(0.375, 0.84375, 0.0625)});
        NODES.put("SOUTHtrue",  new Vec3[]{new Vec3(0.625, 0.84375, 0.0625),  new Vec3(0.375, 0.84375, 0.0625)});
        NODES.put("WESTfalse",  new Vec3[]{new Vec3(0.9375, 0.84375, 0.625),  new Vec3(0.9375, 0.84375, 0.375)});
        NODES.put("WESTtrue",   new Vec3[]{new Vec3(0.9375, 0.84375, 0.625),  new Vec3(0.9375, 0.84375, 0.375)});
        NODES.put("UPfalse",    new Vec3[]{new Vec3(0.375, 0.0625, 0.84375),  new Vec3(0.625, 0.0625, 0.84375)});
        NODES.put("UPtrue",     new Vec3[]{new Vec3(0.15625, 0.0625, 0.375),  new Vec3(0.15625, 0.0625, 0.625)});
        NODES.put("DOWNfalse",  new Vec3[]{new Vec3(0.375, 0.9375, 0.15625),  new Vec3(0.625, 0.9375, 0.15625)});
        NODES.put("DOWNtrue",   new Vec3[]{new Vec3(0.84375, 0.9375, 0.375),  new Vec3(0.84375, 0.9375, 0.625)});
    }

    private static Vec3[] nodes(BlockState state) {
        // The key is the enum name plus the boolean's text, so EAST with ROLL true gives
        // "EASTtrue". A key missing from the table falls back to the north, unrolled pair.
        String key = state.getValue(FACING).name() + state.getValue(ROLL);
        Vec3[] n = NODES.get(key);
        return n != null ? n : NODES.get("NORTHfalse");
    }

    // Outline boxes are defined for a north-facing motor (in 1/16 block units)
    // and remapped into each facing's frame.
    private static VoxelShape box16(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Block.box(x1, y1, z1, x2, y2, z2);
    }

    private static VoxelShape shapeFor(Direction f) {
        // Local box (facing-north frame): core 3..13 x/y, 0.5..15.5 z; collar 2.5..13.5 x/y, 10.5..15.5 z.
        double[][] boxes = {{3,3,0.5, 13,13,15.5}, {2.5,2.5,10.5, 13.5,13.5,15.5}};
        VoxelShape s = Shapes.empty();
        for (double[] b : boxes) {
            // Each case maps the north-frame corners into the target frame. Where an axis is
            // mirrored, min and max swap places as 16 - max and 16 - min, so every box keeps min
            // below max.
            double[] r = switch (f) {
                case NORTH -> b;
                // Example: the core box is symmetric and comes out unchanged, while the collar, at
                // z 10.5..15.5, becomes z 16-15.5..16-10.5 = 0.5..5.5 and moves to the north end.
                case SOUTH -> new double[]{16 - b[3], b[1], 16 - b[5], 16 - b[0], b[4], 16 - b[2]};
                case EAST  -> new double[]{16 - b[5], b[1], b[0],      16 - b[2], b[4], b[3]};
                case WEST  -> new double[]{b[2],      b[1], 16 - b[3], b[5],      b[4], 16 - b[0]};
                case UP    -> new double[]{b[0], 16 - b[5], b[1], b[3], 16 - b[2], b[4]};
                case DOWN  -> new double[]{b[0], b[2], b[1], b[3], b[5], b[4]};
            };
            s = Shapes.or(s, box16(r[0], r[1], r[2], r[3], r[4], r[5]));
        }
        return s;
    }

    /**
     * Built once at class load for all six facings, so getShape only does a map lookup; ROLL plays
     * no part in the outline.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);
    static {
        for (Direction d : Direction.values()) SHAPES.put(d, shapeFor(d));
    }

    protected AbstractPGMotorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // ROLL is already in the state definition here because createBlockStateDefinition runs
        // inside the super constructor; setValue on a property the state lacks would throw.
        registerDefaultState(defaultBlockState().setValue(ROLL, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ROLL);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES.get(state.getValue(FACING));
    }

    // --- placement: shaft-aware facing ---
    public Direction getPreferredFacing(BlockPlaceContext context) {
        Direction preferred = null;
        for (Direction side : Iterate.directions) {
            BlockState bs = context.getLevel().getBlockState(context.getClickedPos().relative(side));
            if (bs.getBlock() instanceof IRotate rot
                    && rot.hasShaftTowards(context.getLevel(), context.getClickedPos().relative(side), bs, side.getOpposite())) {
                // Only a shaft that points back at the clicked position counts. Such shafts on two
                // different axes are ambiguous and give null, while two on the same axis leave the
                // last one found.
                if (preferred != null && preferred.getAxis() != side.getAxis()) return null;
                preferred = side;
            }
        }
        // Returns the direction away from the shaft. A shaft block to the EAST gives WEST, which
        // getStateForPlacement flips back so that FACING is EAST and hasShaftTowards matches that
        // neighbour.
        return preferred == null ? null : preferred.getOpposite();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction preferred = getPreferredFacing(context);
        boolean sneak = context.getPlayer() != null && context.getPlayer().isShiftKeyDown();
        Direction facing;
        // Sneaking ignores any shaft preference and points FACING along the view. Without sneaking
        // and with no shaft found, the motor faces back toward the player.
        if (preferred == null || sneak) {
            Direction look = context.getNearestLookingDirection();
            facing = sneak ? look : look.getOpposite();
        } else facing = preferred.getOpposite();
        // ROLL starts true only for an UP or DOWN motor placed while the player faces east or
        // west, which selects the node pair laid along z.
        return defaultBlockState().setValue(FACING, facing)
                .setValue(ROLL, facing.getAxis().isVertical() && context.getHorizontalDirection().getAxis() == Direction.Axis.X);
    }

    // --- IRotate ---
    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // The shaft is single-ended: only the FACING side reports a shaft, while the rotation axis
        // covers both directions along it.
        return face == state.getValue(FACING);
    }

    // --- nodes ---
    public Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state) {
        Vec3[] n = nodes(state);
        Map<Integer, Vec3> m = new HashMap<>();
        // Node ids are the array indices, so each table pair gives ids 0 and 1.
        for (int i = 0; i < n.length; i++) m.put(i, n[i]);
        return m;
    }

    public Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
        Vec3[] n = nodes(state);
        // An id outside the array falls back to node 0 rather than throwing.
        return id >= 0 && id < n.length ? n[id] : n[0];
    }

    public MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
        // The key is built from the raw id, so id 1 gives voltworks.node.motor_1.
        return Component.translatable("voltworks.node.motor_" + id);
    }

    // --- transforms: rolling toggles around the facing axis ---
    @Override
    public BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        // Rotating about a face on the facing axis keeps FACING and only flips ROLL; other faces
        // use the inherited rotation.
        if (targetedFace.getAxis() == originalState.getValue(FACING).getAxis())
            return originalState.cycle(ROLL);
        return super.getRotatedBlockState(originalState, targetedFace);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // A horizontal 90° turn cannot move UP or DOWN, so it flips ROLL instead, turning the node
        // pair with the structure. A 180° turn leaves a vertical motor as it is. Horizontal
        // facings rotate with ROLL kept, and their node pairs ignore ROLL.
        if (state.getValue(FACING).getAxis() == Direction.Axis.Y
                && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90))
            return state.cycle(ROLL);
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring changes only FACING and keeps ROLL.
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
