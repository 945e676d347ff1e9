/*
 * Defines a floor strip block whose eight electrical nodes, ids 0 to 7, all sit at one block-local
 * point. Ids 0/1 form the input pair and 2/3, 4/5, 6/7 the outlet pairs, which PowerStripDevice
 * bridges together. On the server, a bare-hand click passes the position to LooseCords for legacy
 * conversion. A player breaking the block notifies LooseCords before the normal break runs.
 */
package io.github.galranex.voltworks.cord;

import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.base.SimpleElectricalDeviceBlock;

import io.github.galranex.voltworks.registry.VoltworksDevices;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A multi-outlet strip. Its device ties the input pair to each outlet pair
 * through a near-zero resistor, so every outlet sits at the input's potential.
 */
public class PowerStripBlock extends SimpleElectricalDeviceBlock<PowerStripDevice> {

	/**
	 * Both properties are registered in createBlockStateDefinition, and FACE is never changed by
	 * rotate or mirror.
	 */
	public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

	/** Input terminal pair base id. */
	public static final int INPUT = 0;
	/** Outlets: odd id = return, even id = supply. */
	public static final int[] OUTLETS = {2, 4, 6};

	/**
	 * The box is in sixteenths of a block: inset by one sixteenth on each horizontal side and
	 * three sixteenths tall, so the node height 0.125 (two sixteenths) lies inside it.
	 */
	private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 3, 15);
	/** Block-local position shared by all nodes. */
	private static final Vec3 NODE = new Vec3(0.5, 0.125, 0.5);

	public PowerStripBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// New strips default to lying on the floor facing north until placement logic sets
		// otherwise.
		registerDefaultState(defaultBlockState().setValue(FACE, AttachFace.FLOOR).setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// Both properties must be added here, or the setValue calls in the constructor and rotate
		// fail on a missing property.
		builder.add(FACE, FACING);
	}

	/** Yaw in radians for the strip's facing. */
	public static double yaw(BlockState state) { return Math.toRadians(-90F - state.getValue(FACING).toYRot()); }

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		// The footprint is a centred square, so one shape serves every facing.
		return SHAPE;
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// Only FACING turns; the attach face stays as it was.
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirroring is turned into a rotation chosen from the current facing and routed back
		// through rotate above.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Only the server converts anything, yet SUCCESS is returned on both sides, so the click
		// is consumed even when nothing changes.
		if (level instanceof ServerLevel serverLevel) {
			// Convert legacy cords attached at this block.
			LooseCords.get(serverLevel).convertLegacy(serverLevel, pos);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// LooseCords hears of the break before super runs, while the block is still in place.
		if (level instanceof ServerLevel serverLevel) LooseCords.get(serverLevel).blockBroken(serverLevel, pos);
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	public Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state) {
		Map<Integer, Vec3> nodes = new HashMap<>();
		// Ids 0 to 7 cover the input pair and the three outlet pairs; a fresh map is built per
		// call, but every entry shares the same NODE vector.
		for (int id = 0; id < 8; id++) nodes.put(id, NODE);
		return nodes;
	}

	@Override
	public Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
		return NODE;
	}

	@Override
	public boolean isNodeAccessible(Level level, BlockPos pos, BlockState state, int id) {
		// No id is ever reported accessible.
		return false;
	}

	@Override
	public MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
		// Ids 0 and 1 get the input-cord label; every other id gets the outlet label.
		return Component.translatable(id < 2 ? "voltworks.node.power_strip_cord" : "voltworks.node.socket_2");
	}

	@Override
	public SimulatedDeviceType<PowerStripDevice> getDevice() {
		return VoltworksDevices.POWER_STRIP_DEVICE.get();
	}
}
