/*
 * Defines the servo block's shape, its placement orientation and the positions of its three
 * electrical nodes, using a six-way FACING plus a ROLL flag. Placement points the single shaft at
 * an adjacent shaft when only one axis offers one. For vertical placements it sets ROLL from the
 * player's horizontal direction. FACING and ROLL together key the NODES table read by
 * getNodePositions and getNodePosition, while the shape depends on FACING alone. Wrench turns and
 * structure rotations toggle ROLL whenever a vertical block's horizontal axes swap, keeping the
 * nodes aligned.
 */
package io.github.galranex.voltworks.servo;

import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.base.DirectionalKineticElectricBlock;
import com.george_vi.electroenergetics.foundation.base.DirectionalRolledDeviceBlock;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.foundation.block.IBE;

import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksDevices;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Servo: an electrically-driven positional device. Supplying its coil makes it turn
 * its single shaft to a target angle given by its control input voltage. Vertical
 * placements can be rolled onto either horizontal axis.
 */
public class ServoBlock extends DirectionalKineticElectricBlock<ServoDevice>
		implements IBE<ServoBlockEntity> {

	/**
	 * Reuses the rolled-device property rather than declaring a new one, so both classes read the
	 * same state key.
	 */
	public static final BooleanProperty ROLL = DirectionalRolledDeviceBlock.ROLL;

	// "<FACING-enum-name><roll>" -> node positions in the rotated local frame.
	private static final Map<String, Vec3[]> NODES = new HashMap<>();

	static {
		final String N = "NORTH";
		final String U = "UP";
		final String D = "DOWN";
		// Every horizontal facing registers identical coordinates for both ROLL values, so ROLL
		// only moves nodes for UP and DOWN.
		put(N, false, 0.3125, 0.8125, 0.9375, 0.6875, 0.8125, 0.9375, 0.5, 0.8125, 0.9375);
		put(N, true, 0.3125, 0.8125, 0.9375, 0.6875, 0.8125, 0.9375, 0.5, 0.8125, 0.9375);
		put("EAST", false, 0.0625, 0.8125, 0.3125, 0.0625, 0.8125, 0.6875, 0.0625, 0.8125, 0.5);
		put("EAST", true, 0.0625, 0.8125, 0.3125, 0.0625, 0.8125, 0.6875, 0.0625, 0.8125, 0.5);
		put("SOUTH", false, 0.6875, 0.8125, 0.0625, 0.3125, 0.8125, 0.0625, 0.5, 0.8125, 0.0625);
		put("SOUTH", true, 0.6875, 0.8125, 0.0625, 0.3125, 0.8125, 0.0625, 0.5, 0.8125, 0.0625);
		put("WEST", false, 0.9375, 0.8125, 0.6875, 0.9375, 0.8125, 0.3125, 0.9375, 0.8125, 0.5);
		put("WEST", true, 0.9375, 0.8125, 0.6875, 0.9375, 0.8125, 0.3125, 0.9375, 0.8125, 0.5);
		put(U, false, 0.3125, 0.0625, 0.8125, 0.6875, 0.0625, 0.8125, 0.5, 0.0625, 0.8125);
		put(U, true, 0.1875, 0.0625, 0.3125, 0.1875, 0.0625, 0.6875, 0.1875, 0.0625, 0.5);
		put(D, false, 0.3125, 0.9375, 0.1875, 0.6875, 0.9375, 0.1875, 0.5, 0.9375, 0.1875);
		put(D, true, 0.8125, 0.9375, 0.3125, 0.8125, 0.9375, 0.6875, 0.8125, 0.9375, 0.5);
	}

	/**
	 * Reads the numbers as consecutive x, y, z triples in node-id order; fewer than nine throws
	 * ArrayIndexOutOfBoundsException and extras are ignored.
	 */
	private static void put(String f, boolean r, double... v) {
		Vec3[] n = new Vec3[3];
		for (int i = 0; i < 3; i++)
			n[i] = new Vec3(v[3 * i], v[3 * i + 1], v[3 * i + 2]);
		NODES.put(f + r, n);
	}

	private static Vec3[] nodes(BlockState state) {
		// Builds the same key as put, e.g. DOWN with ROLL true looks up "DOWNtrue"; a missing key
		// falls back to the north, unrolled layout instead of returning null.
		Vec3[] n = NODES.get(state.getValue(FACING).name() + state.getValue(ROLL));
		return n != null ? n : NODES.get("NORTHfalse");
	}

	private static final Map<Direction, VoxelShape> SHAPES;

	static {
		// Precomputed once per Direction so getShape is a map lookup instead of rebuilding
		// VoxelShapes on each call.
		SHAPES = new EnumMap<>(Direction.class);
		for (Direction d : Direction.values())
			SHAPES.put(d, shapeFor(d));
	}

	// Built by rotating the NORTH-facing boxes to the given facing.
	private static VoxelShape shapeFor(Direction f) {
		// boxes for NORTH facing: {x0, y0, z0, x1, y1, z1}
		double[][] boxes = {
				// main housing
				{ 3.0, 3.0, 0.5, 13.0, 13.0, 15.5 },
				// shaft boss
				{ 2.5, 2.5, 0.5, 13.5, 13.5, 3.5 },
		};
		VoxelShape s = Shapes.empty();
		for (double[] b : boxes) {
			// Each case remaps the north box's pixel coordinates while keeping min before max,
			// e.g. the shaft boss {2.5,2.5,0.5,13.5,13.5,3.5} becomes
			// {12.5,2.5,2.5,15.5,13.5,13.5} for EAST and {2.5,12.5,2.5,13.5,15.5,13.5} for UP, so
			// the boss ends up on the FACING side in all six cases.
			double[] r = switch (f) {
				case DOWN -> new double[] {b[0],b[2],b[1],b[3],b[5],b[4]};
				case UP -> new double[] {b[0],16-b[5],b[1],b[3],16-b[2],b[4]};
				case NORTH -> b; // boxes are given facing north
				case SOUTH -> new double[] { 16 - b[3], b[1], 16 - b[5], 16 - b[0], b[4], 16 - b[2] };
				case WEST -> new double[] { b[2], b[1], 16 - b[3], b[5], b[4], 16 - b[0] };
				case EAST -> new double[] { 16 - b[5], b[1], b[0], 16 - b[2], b[4], b[3] };
			};
			// Block.box takes pixel units on the 0 to 16 scale; the outline is the union of both
			// boxes.
			s = Shapes.or(s, Block.box(r[0], r[1], r[2], r[3], r[4], r[5]));
		}
		return s;
	}

	public ServoBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(ROLL, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
		super.createBlockStateDefinition(b);
		// Adding ROLL here is what makes setValue(ROLL, ...) legal in the constructor and in
		// placement; Minecraft throws IllegalArgumentException for a property the state definition
		// lacks.
		b.add(ROLL);
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		// Ignores ROLL: both boxes are square across the shaft axis, so a quarter turn about it
		// leaves the shape unchanged.
		return SHAPES.get(state.getValue(FACING));
	}

	// Direction away from a neighbouring shaft; null if shafts sit on more than one axis.
	public Direction getPreferredFacing(BlockPlaceContext context) {
		Direction preferred = null;
		// Looks for neighbours whose shaft points back at the clicked position.
		for (Direction side : Iterate.directions) {
			BlockState bs = context.getLevel().getBlockState(context.getClickedPos().relative(side));
			if (bs.getBlock() instanceof IRotate rot
					&& rot.hasShaftTowards(context.getLevel(), context.getClickedPos().relative(side), bs,
					side.getOpposite())) {
				// Shafts on two different axes are ambiguous, so null is returned and placement
				// falls back to the look direction; shafts on opposite sides of one axis are
				// accepted and the later side iterated wins.
				if (preferred != null && preferred.getAxis() != side.getAxis())
					return null;
				preferred = side;
			}
		}
		// Returns the side away from the shaft, e.g. a shaft to the north yields SOUTH.
		return preferred == null ? null : preferred.getOpposite();
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		Direction preferred = getPreferredFacing(context);
		boolean sneak = context.getPlayer() != null && context.getPlayer().isShiftKeyDown();
		Direction facing;
		if (preferred != null && !sneak) {
			// Flips back toward the neighbouring shaft, so FACING, and with it the only shaft face
			// per hasShaftTowards, points at that neighbour.
			facing = preferred.getOpposite();
		} else {
			Direction look = context.getNearestLookingDirection();
			// Without a usable neighbour the shaft faces the player; sneaking points it the way
			// the player looks and also overrides any neighbour.
			facing = sneak ? look : look.getOpposite();
		}
		// ROLL is true only for vertical facings placed while the player's horizontal direction
		// runs along X, e.g. facing east gives ROLL true; horizontal facings always get false.
		return defaultBlockState().setValue(FACING, facing).setValue(ROLL,
				facing.getAxis().isVertical() && context.getHorizontalDirection().getAxis() == Direction.Axis.X);
	}

	@Override
	public SimulatedDeviceType<ServoDevice> getDevice() {
		return VoltworksDevices.SERVO_DEVICE.get();
	}

	@Override
	public Direction.Axis getRotationAxis(BlockState state) {
		return state.getValue(FACING).getAxis();
	}

	@Override
	public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
		// Only the FACING face connects; the opposite face on the same axis has no shaft.
		return face == state.getValue(FACING);
	}

	@Override
	public Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state) {
		Vec3[] n = nodes(state);
		Map<Integer, Vec3> m = new HashMap<>();
		// Ids are the array indices 0 to 2, in the order the triples were given to put.
		for (int i = 0; i < n.length; i++)
			m.put(i, n[i]);
		return m;
	}

	@Override
	public Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
		Vec3[] n = nodes(state);
		// An id outside 0 to 2 returns node 0's position rather than throwing.
		return id >= 0 && id < n.length ? n[id] : n[0];
	}

	@Override
	public BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
		// Wrenching either face on the shaft axis toggles ROLL and keeps FACING; any other face
		// defers to the parent's reorientation.
		if (targetedFace.getAxis() == originalState.getValue(FACING).getAxis())
			return originalState.cycle(ROLL);
		return super.getRotatedBlockState(originalState, targetedFace);
	}

	@Override
	public BlockState rotate(BlockState state, Rotation rotation) {
		// A quarter turn swaps world X and Z, which is what ROLL encodes for vertical facings, so
		// UP and DOWN blocks toggle ROLL; half turns and horizontal facings only rotate FACING.
		if (state.getValue(FACING).getAxis() == Direction.Axis.Y
				&& (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90))
			return state.cycle(ROLL);
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	public BlockState mirror(BlockState state, Mirror mirror) {
		// ROLL is left alone because a mirror does not exchange the X and Z axes.
		return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
	}

	@Override
	public Class<ServoBlockEntity> getBlockEntityClass() {
		return ServoBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends ServoBlockEntity> getBlockEntityType() {
		return VoltworksBlockEntities.SERVO_BE.get();
	}

	/**
	 * Probe label for each node.
	 */
	@Override
	public MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
		// Appends the id unchecked, e.g. id 2 gives the key voltworks.node.servo_2.
		return Component.translatable("voltworks.node.servo_" + id);
	}
}
