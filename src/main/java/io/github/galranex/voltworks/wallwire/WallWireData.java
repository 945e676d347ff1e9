package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import io.github.galranex.voltworks.cord.CordPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-level store of wall-cable routes, keyed by the {@link InWorldNodeConnection}
 * each route mirrors. A {@link SavedData}: the routes persist under
 * {@code voltworks_wall_wires}.
 *
 * <p>Breaks are detected in two ways:
 * <ul>
 *   <li><b>Block changes</b> — every position a route touches is indexed, and a
 *       reported change at a watched position re-checks the routes there.</li>
 *   <li><b>Sweep</b> — one route per tick is re-checked in turn, catching support
 *       loss that was never reported.</li>
 * </ul>
 * A break drops the wire and queues its connection for a re-check, which removes
 * the route once the connection is gone.
 */
public class WallWireData extends SavedData {

    private static final String NAME = "voltworks_wall_wires";

    private final ServerLevel level;
    // Routes keyed by the connection they mirror. Insertion order keeps the
    // sweep deterministic.
    private final Map<InWorldNodeConnection, WallRoute> routes = new LinkedHashMap<>();
    /** Touched block positions → connections that need re-checking when that block changes. */
    private final Map<BlockPos, Set<InWorldNodeConnection>> byPos = new HashMap<>();
    /** Connections to check for removal on the next tick. */
    private final Set<InWorldNodeConnection> pendingChecks = new LinkedHashSet<>();
    /** Watched block positions changed since the last tick. */
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    /** The rolling sweep's position within {@link #routes} key order. */
    private Iterator<InWorldNodeConnection> sweep = Collections.emptyIterator();

    private WallWireData(ServerLevel level) {
        this.level = level;
    }

    public static WallWireData get(ServerLevel level) {
        // Created or loaded once per level's data storage; later calls return that same instance.
        return level.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(() -> new WallWireData(level), (tag, provider) -> load(level, tag)),
            NAME
        );
    }

    private static WallWireData load(ServerLevel level, CompoundTag tag) {
        WallWireData data = new WallWireData(level);
        for (Tag raw : tag.getList("Routes", Tag.TAG_COMPOUND)) {
            WallRoute route = WallRoute.load((CompoundTag) raw);
            // Routes with no cells are skipped on load, so the next save does not write them back.
            if (route.cells.isEmpty()) continue;
            data.index(route);
        }
        return data;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (WallRoute route : routes.values()) list.add(route.save());
        tag.put("Routes", list);
        return tag;
    }

    // --- Access ---

    @Nullable
    public WallRoute get(InWorldNodeConnection connection) {
        return routes.get(connection);
    }

    /** Live view of all routes in insertion order. */
    public Collection<WallRoute> all() {
        return routes.values();
    }

    public void put(WallRoute route) {
        WallRoute old = routes.get(route.connection);
        // A replaced route is unindexed first. Positions that only the old route touched stop
        // being watched.
        if (old != null) unindex(old);
        index(route);
        setDirty();
        // Clients are notified on every put, replacements included.
        WallWireSync.added(level, route);
    }

    public void remove(InWorldNodeConnection connection) {
        WallRoute old = routes.get(connection);
        // For an unknown connection there is no dirty mark and no sync message.
        if (old == null) return;
        unindex(old);
        setDirty();
        WallWireSync.removed(level, connection);
    }

    private void index(WallRoute route) {
        routes.put(route.connection, route);
        WallRouter.forEachTouchedPos(route.cells,
            p -> byPos.computeIfAbsent(p, k -> new HashSet<>()).add(route.connection));
        // Any route change restarts the sweep, so the next slice takes a fresh snapshot of the
        // keys. Frequent changes keep the sweep near the start of the order.
        sweep = Collections.emptyIterator();
    }

    private void unindex(WallRoute route) {
        routes.remove(route.connection);
        WallRouter.forEachTouchedPos(route.cells, p -> {
            Set<InWorldNodeConnection> set = byPos.get(p);
            // A position entry is dropped when its last connection goes. This keeps
            // byPos.containsKey in blockChanged a test for watched positions.
            if (set != null && set.remove(route.connection) && set.isEmpty()) byPos.remove(p);
        });
        sweep = Collections.emptyIterator();
    }

    // --- Break detection ---

    /** Queue a connection for the next tick's removal check, if it has a route. */
    public void queueCheck(InWorldNodeConnection connection) {
        if (routes.containsKey(connection)) pendingChecks.add(connection);
    }

    /**
     * Accumulate a block change for the next tick's re-check. Only positions a
     * route actually touches are kept; everything else is ignored.
     */
    public void blockChanged(BlockPos pos) {
        // Stored as immutable() because callers may reuse a mutable position after this call.
        if (byPos.containsKey(pos)) changedBlocks.add(pos.immutable());
    }

    /**
     * Per server tick: re-check routes at changed positions, then one route of the
     * background sweep, breaking unsupported wires; finally remove routes whose
     * connection is gone, together with their cord partner.
     */
    public void tick() {
        // With no routes, the tick does nothing, and anything still queued stays queued.
        if (routes.isEmpty()) return;
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);

        if (!changedBlocks.isEmpty()) {
            // The queue is copied and cleared first, so positions reported while this batch runs
            // are handled next tick.
            List<BlockPos> changed = new ArrayList<>(changedBlocks);
            changedBlocks.clear();
            // A set, so a connection touching several changed positions is broken only once.
            Set<InWorldNodeConnection> broken = new LinkedHashSet<>();
            for (BlockPos pos : changed) {
                Set<InWorldNodeConnection> set = byPos.get(pos);
                if (set == null) continue;
                for (InWorldNodeConnection c : set) {
                    WallRoute route = routes.get(c);
                    if (route != null && !stillSupported(route, pos)) broken.add(c);
                }
            }
            for (InWorldNodeConnection c : broken) breakWire(sd, c);
        }

        // Background sweep slice: catches support loss that was never reported.
        if (!sweep.hasNext()) sweep = new ArrayList<>(routes.keySet()).iterator();
        if (sweep.hasNext()) {
            InWorldNodeConnection c = sweep.next();
            WallRoute route = routes.get(c);
            // Passing null checks every cell and every span pixel of the route.
            if (route != null && !stillSupported(route, null)) breakWire(sd, c);
        }

        if (!pendingChecks.isEmpty()) {
            List<InWorldNodeConnection> checks = new ArrayList<>(pendingChecks);
            pendingChecks.clear();
            for (InWorldNodeConnection c : checks) {
                // A route is removed only once its connection is actually gone from the
                // infrastructure data.
                if (sd.isConnected(c.node1(), c.node2())) continue;
                remove(c);
                // paired cord: remove the partner connection without drops
                InWorldNodeConnection s = CordPair.sibling(c);
                var sw = sd.getConnectionData(s);
                if (routes.containsKey(s) && sw != null && CordPair.isCord(sw.wireType())) {
                    sd.removeConnectionNoDrops(s);
                }
                // partner connection gone: drop its route too
                if (routes.containsKey(s) && !sd.isConnected(s.node1(), s.node2())) remove(s);
            }
        }
    }

    /**
     * The support is gone: for a cord, remove the partner connection without drops,
     * then remove and drop the wire itself. Both connections are queued for the
     * removal check.
     */
    private void breakWire(InfrastructureSavedData sd, InWorldNodeConnection c) {
        // Null data means the connection is already gone, so only the check is queued to clear its
        // route.
        WireData data = sd.getConnectionData(c);
        if (data != null) {
            if (CordPair.isCord(data.wireType())) {
                InWorldNodeConnection s = CordPair.sibling(c);
                var sw = sd.getConnectionData(s);
                if (sw != null && CordPair.isCord(sw.wireType())) {
                    sd.removeConnectionNoDrops(s); // remove the partner, no item
                    pendingChecks.add(s);          // partner's route is cleared on the check
                }
            }
            // The cord partner is removed without drops before this wire, so only the wire itself
            // drops an item.
            sd.removeAndDropConnection(c);
        }
        // Queued unconditionally; the check phase later in this same tick removes the route once
        // the connection is gone.
        pendingChecks.add(c);
    }

    /**
     * Does the world still support the route? A non-null {@code changed} position
     * restricts the check to cells and span pixels at that position (the
     * background sweep passes {@code null}).
     */
    private boolean stillSupported(WallRoute route, @Nullable BlockPos changed) {
        for (WallCell c : route.cells) {
            if (changed != null
                && !c.pos().equals(changed)
                && !c.front().equals(changed)) continue;
            // Cells in unloaded chunks count as supported.
            if (!level.isLoaded(c.pos()) || !level.isLoaded(c.front())) continue; // unloaded chunk, leave it be.
            // passable cell or front blocks are not checked
            BlockState cellState = level.getBlockState(c.pos());
            BlockState frontState = level.getBlockState(c.front());
            if (WallShapes.passable(cellState) || WallShapes.passable(frontState)) continue;
            // Either support test is enough; a cell fails only when both reject it.
            if (!WallRouter.supports(level, c) && !WallRouter.supportsFullFace(level, c)) return false;
        }
        // Pixels spanned between consecutive cells must not be solid.
        WallShapes shapes = new WallShapes(level);
        // Starts at 1 to pair each cell with the one before it. A single-cell route has no spans.
        for (int i = 1; i < route.cells.size(); i++) {
            WallCell from = route.cells.get(i - 1), to = route.cells.get(i);
            if (!WallRouter.isSpan(from, to)) continue;
            if (!WallRouter.forEachSpanPixel(from, to, (px, py, pz) -> {
                // There are 16 pixels per block, so an arithmetic shift by 4 gives the block.
                // Example: px=-1 gives block x=-1, not 0.
                BlockPos bp = new BlockPos(px >> 4, py >> 4, pz >> 4);
                if (changed != null && !bp.equals(changed)) return true; // out of scope
                if (!level.isLoaded(bp)) return true;                    // unloaded: don't break
                return !shapes.solid(px, py, pz);                        // solid pixel breaks the span
            })) return false;
        }
        return true;
    }
}
