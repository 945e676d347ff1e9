package io.github.galranex.voltworks.reel;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import io.github.galranex.voltworks.cord.LooseCords;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers that find the cable reel a connection runs from and hand the connection to it.
 */
public final class CableReels {

    private CableReels() {}

    /**
     * Offers {@code connection} to the reel at either end to be wound back. False when neither end is a
     * reel's outlet that took it.
     */
    public static boolean windBack(ServerLevel level, InWorldNodeConnection connection) {
        // The second end is asked only when the first end's reel did not take the connection.
        return windBack(level, connection.node1(), connection) || windBack(level, connection.node2(), connection);
    }

    private static boolean windBack(ServerLevel level, InWorldNode node, InWorldNodeConnection connection) {
        CableReelBlockEntity be = reelAt(level, node);
        return be != null && be.windBackFor(connection);
    }

    /** The reel {@code node} sits on when that node is a reel's outlet, and loaded. */
    @Nullable
    static CableReelBlockEntity reelAt(ServerLevel level, InWorldNode node) {
        // Unloaded positions are skipped before reading the block state or block entity.
        if (!level.isLoaded(node.sourcePos())) {
            return null;
        }
        return level.getBlockState(node.sourcePos()).getBlock() instanceof CableReelBlock reel
                && reel.isOutlet(node.id())
                && level.getBlockEntity(node.sourcePos()) instanceof CableReelBlockEntity be ? be : null;
    }

    /**
     * Hands {@code connection} to the reel at the first end that is a reel's outlet and returns its answer.
     * Without a reel at either end the connection is passed to {@link LooseCords#followStrip} and false is
     * returned.
     */
    public static boolean follow(InfrastructureSavedData sd, InWorldNodeConnection connection, WireData data) {
        ServerLevel level = sd.level;
        // Without a level, nothing is followed, not even the loose-cord fallback.
        if (level == null) {
            return false;
        }
        // node1 is tried first, so a connection with a reel outlet at both ends goes to node1's
        // reel.
        for (InWorldNode node : new InWorldNode[]{connection.node1(), connection.node2()}) {
            CableReelBlockEntity be = reelAt(level, node);
            if (be != null) {
                // The reel's answer is returned as is. A false from the reel does not fall back to
                // LooseCords.
                return be.follow(sd, connection, node.id(), data);
            }
        }
        LooseCords.followStrip(level, sd, connection, data);
        return false;
    }
}
