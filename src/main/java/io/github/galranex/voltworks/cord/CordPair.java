package io.github.galranex.voltworks.cord;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;

import io.github.galranex.voltworks.registry.VoltworksWireTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A cord runs as a pair of connections: one between the supply (even) ids of
 * its two ends and a twin between the matching return (odd, supply + 1) ids.
 */
public final class CordPair {

	private CordPair() {
	}

	/**
	 * Null never matches. Any other wire type is compared by identity against the registered
	 * copper cord.
	 */
	public static boolean isCord(@Nullable WireType type) { return type != null && type == VoltworksWireTypes.COPPER_CORD.get(); }

	/** Hit-agnostic wrapper. */
	public static InWorldNode @Nullable [] ends(Level level, BlockPos pos) {
		return ends(level, pos, null);
	}

	/**
	 * The node a cord from {@code pos} plugs into, chosen by {@link Outlets#pick},
	 * and its +1 twin.
	 *
	 * @return null if the block has no outlet to plug into
	 */
	public static InWorldNode @Nullable [] ends(Level level, BlockPos pos, @Nullable Vec3 hit) {
		int id = Outlets.pick(level, pos, hit);
		// A negative id from pick means the block has no outlet to plug into.
		if (id < 0) return null;
		return new InWorldNode[] {new InWorldNode(id, pos), new InWorldNode(id + 1, pos)};
	}

	/** The pair containing {@code node} if it is a contact, otherwise the block's default pair. */
	public static InWorldNode @Nullable [] ends(Level level, InWorldNode node) {
		BlockState state = level.getBlockState(node.sourcePos());
		if (Outlets.isContact(state, node.id())) {
			// Clearing the low bit maps either terminal to its supply id, so node 5 gives the pair
			// 4 and 5, and node 4 gives the same pair.
			return new InWorldNode[] {new InWorldNode(node.id() & ~1, node.sourcePos()), new InWorldNode((node.id() & ~1) + 1, node.sourcePos())};
		}
		return ends(level, node.sourcePos());
	}

	/** Return terminal = an ODD id on node1. */
	public static boolean isReturn(InWorldNodeConnection connection) {
		// Only node1 is checked, so both ends are assumed to share parity.
		return (connection.node1().id() & 1) == 1;
	}

	/** The twin connection of the same cord: -1 on both ends for a return connection, +1 otherwise. */
	public static InWorldNodeConnection sibling(InWorldNodeConnection connection) {
		// The same delta is applied to both ends. A return connection 3↔5 has the twin 2↔4, and
		// 2↔4 has the twin 3↔5.
		int delta = isReturn(connection) ? -1 : 1;
		return new InWorldNodeConnection(new InWorldNode(connection.node1().id() + delta, connection.node1().sourcePos()), new InWorldNode(connection.node2().id() + delta, connection.node2().sourcePos()));
	}
}
