package io.github.galranex.voltworks.cord;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import dev.ryanhcode.sable.companion.SubLevelAccess;

import io.github.galranex.voltworks.wallwire.WallSpace;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Outlet id arithmetic for sockets and power strips. A socket's plug outlet is
 * id 2; a power strip has inputs 0/1 and outlet pairs 2/3, 4/5, 6/7. Every
 * outlet id pairs with id+1 as its return terminal.
 */
public final class Outlets {

	private Outlets() {}

	/**
	 * of returns this shared array as is, as it does PowerStripBlock.OUTLETS, so callers must not
	 * write into the result.
	 */
	private static final int[] SOCKET = {SocketBlock.CORD_POSITIVE};

	/** Outlet supply ids of the block, empty if it has none. */
	public static int[] of(BlockState state) {
		if (state.getBlock() instanceof SocketBlock) return SOCKET;
		if (state.getBlock() instanceof PowerStripBlock) return PowerStripBlock.OUTLETS;
		return new int[0];
	}
	public static boolean has(BlockState state) { return of(state).length > 0; }

	/** Is {@code id} a strip outlet of a socket, or either terminal of one of the block's outlets? */
	public static boolean isContact(BlockState state, int id) {
		// A socket's strip outlets are recognised by StripGeometry, whatever the result of the
		// pair arithmetic below.
		if (state.getBlock() instanceof SocketBlock && StripGeometry.isOutlet(id)) return true;
		// Clearing the low bit lets a return id match its outlet, so 3 matches 2.
		int base = id & ~1;
		for (int outlet : of(state)) {
			if (outlet == base) return true;
		}
		return false;
	}

	/** Is {@code id} one of a socket's strip outlets? */
	public static boolean isStripOutlet(BlockState state, int id) { return state.getBlock() instanceof SocketBlock && StripGeometry.isOutlet(id); }

	/** Is {@code id} a strip input terminal? */
	public static boolean isStripInput(BlockState state, int id) {
		if (state.getBlock() instanceof SocketBlock) return StripGeometry.isInput(id);
		return state.getBlock() instanceof PowerStripBlock && (id == PowerStripBlock.INPUT || id == PowerStripBlock.INPUT + 1);
	}

	/**
	 * The node pair a cord on terminal {@code id} occupies: base + base+1.
	 * Null if {@code id} is not a port of the block.
	 */
	public static InWorldNode @Nullable [] pair(Level level, BlockPos pos, int id) {
		BlockState state = level.getBlockState(pos);
		// Strip inputs also yield a pair, so power strip input 1 gives nodes 0 and 1.
		if (isContact(state, id) || isStripInput(state, id)) {
			int base = id & ~1;
			return new InWorldNode[] {new InWorldNode(base, pos), new InWorldNode(base + 1, pos)};
		} else return null;
	}

	/** Outlet a cord plugs into; -1 if the block is not a socket. The hit point is not used. */
	public static int pick(Level level, BlockPos pos, @Nullable Vec3 hit) {
		BlockState state = level.getBlockState(pos);
		if (!(state.getBlock() instanceof SocketBlock)) return -1;
		// A socket has the single outlet 2, and the hit point is ignored.
		return SocketBlock.CORD_POSITIVE;
	}

	/** Converts a hit point to block-local space when it lies far from the block on a sub-level. */
	public static Vec3 local(Level level, BlockPos pos, Vec3 hit) {
		// Within two blocks of the block centre the point is taken as already local.
		if (hit.distanceToSqr(Vec3.atCenterOf(pos)) <= 4.0) return hit;
		// When the block is on no sub-level, the point is returned unchanged.
		SubLevelAccess sub = WallSpace.subLevel(level, pos);
		return sub == null ? hit : WallSpace.toLocal(sub.logicalPose(), hit);
	}

	/** Which way a cord leaves node {@code id}: a placed strip's own direction first, else the block's. */
	public static Vec3 cordDir(Level level, BlockPos pos, int id) {
		BlockState state = level.getBlockState(pos);
		// Only a socket's strip nodes look up a placement. Without a placed strip they fall back
		// to the block direction.
		if (state.getBlock() instanceof SocketBlock && StripGeometry.isStripNode(id)) {
			StripLinks.Placement placement = StripLinks.get(level, pos);
			if (placement != null) return placement.dir(id);
		}
		return cordDir(state, id);
	}

	/** Direction from the block state alone: along the socket's plug axis, else straight up. */
	public static Vec3 cordDir(BlockState state, int id) {
		if (state.getBlock() instanceof SocketBlock) {
			Vector3f axis = SocketBlock.plugAxis(state);
			// Plug B reverses the axis. A and NONE keep it.
			double sign = state.getValue(SocketBlock.PLUG) == SocketBlock.Plug.B ? -1 : 1;
			return new Vec3(axis.x * sign, axis.y * sign, axis.z * sign);
		} else return new Vec3(0, 1, 0);
	}

	/**
	 * Block-local transform of the plug model. Strip outlets follow the placed
	 * strip and are null until one is placed; other nodes use the block pose.
	 */
	public static @Nullable Matrix4f plugPose(Level level, BlockPos pos, BlockState state, int id) {
		if (state.getBlock() instanceof SocketBlock && StripGeometry.isOutlet(id)) {
			StripLinks.Placement placement = StripLinks.get(level, pos);
			if (placement == null) return null;
			// Both terminals of an outlet share one plug pose through id & ~1.
			return StripGeometry.plugPose(new Vector3d(placement.at().x, placement.at().y, placement.at().z), placement.yaw(), new Vector3d(pos.getX(), pos.getY(), pos.getZ()), id & ~1);
		} else return plugPose(state, id);
	}

	public static @Nullable Matrix4f plugPose(BlockState state, int id) {
		// Only the socket's supply id 2 has a pose, so its return id 3 gets null.
		if (state.getBlock() instanceof SocketBlock && id == SocketBlock.CORD_POSITIVE) {
			// Translating to the centre, rotating, and translating back rotates the model about
			// the block centre.
			Matrix4f matrix = new Matrix4f().translate(0.5f, 0.5f, 0.5f);
			// An unplugged socket is posed as plug A, so a pose exists in either state.
			if (state.getValue(SocketBlock.PLUG) == SocketBlock.Plug.NONE)
				state = state.setValue(SocketBlock.PLUG, SocketBlock.Plug.A);
			matrix.rotate(SocketBlock.modelRotation(state));
			return matrix.translate(-0.5f, -0.5f, -0.5f);
		} else return null;
	}
}
