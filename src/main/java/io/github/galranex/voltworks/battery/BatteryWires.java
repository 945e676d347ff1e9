package io.github.galranex.voltworks.battery;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Wire migration for battery moves: every wire on the old position's nodes is re-attached
 * to the same node of the new position with the same wire type, temperature and
 * attachments; wires that can't be re-attached are removed with drops.
 */
public final class BatteryWires {
    private BatteryWires() {}

    /**
     * Only the terminal nodes 0 and 1 are migrated; bus pins 2 and 3 are not.
     */
    static final List<Integer> NODES = List.of(0, 1);

    /** Whether any wires touch {@code pos}'s electrical nodes. */
    public static boolean hasWires(ServerLevel level, BlockPos pos) {
        var sd = InfrastructureSavedData.load(level);
        for (int node : NODES) {
            if (!sd.getConnections(new InWorldNode(node, pos)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Move every wire from {@code from}'s nodes onto {@code to}'s (same node ids). */
    public static void move(ServerLevel level, BlockPos from, BlockPos to) {
        if (from.equals(to)) return;
        var sd = InfrastructureSavedData.load(level);
        for (int node : NODES) {
            InWorldNode src = new InWorldNode(node, from);
            List<InWorldNodeConnection> wires = sd.getConnections(src);
            if (wires.isEmpty()) continue;

            InWorldNode dst = new InWorldNode(node, to);
            // Destination nodes are registered first, so their position can be looked up for the
            // new length.
            if (sd.getNodeData(dst) == null) {
                sd.registerOrUpdateNodes(to, NODES);
            }
            Vec3 dstPos = sd.getNodePositionOrCenter(dst);
            for (InWorldNodeConnection c : wires) {
                InWorldNode other = c.node1().equals(src) ? c.node2() : c.node1();
                WireData data = sd.getConnectionData(c);
                if (data == null) continue;
                // Length is recomputed from the new position because the wire now spans a
                // different distance.
                double length = dstPos.distanceTo(sd.getNodePositionOrCenter(other));
                // self-connection, duplicate connection, or a length the wire type can't span:
                // the wire is removed and dropped
                if (other.equals(dst) || sd.isConnected(dst, other)
                        || length > data.wireType().getMaxLength() || length < 0.001) {
                    sd.removeAndDropConnection(c);
                    continue;
                }
                // Removed without drops because the wire is recreated at once with its original
                // type, temperature and attachments.
                sd.removeConnectionNoDrops(c);
                sd.connect(dst, other, new WireData(data.wireType(), data.temperature(), data.attachments(), length));
            }
        }
    }

}
