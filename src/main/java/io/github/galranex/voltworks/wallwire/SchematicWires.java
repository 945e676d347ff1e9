package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Schematic bridge for wall wires. Wall <em>routes</em> (cell paths, length,
 * color) are captured into a list stored under {@link #KEY}, with positions
 * relative to the schematic origin, and decoded again on placement with the
 * placement's mirror and rotation applied. Decoded routes are either adopted
 * directly, kept for the placement preview, or held pending until their
 * connection forms.
 */
public final class SchematicWires {

    public static final String KEY = "voltworks_wall_wires";

    private SchematicWires() {}

    /**
     * Half-open box test: the origin is inclusive and origin + size is exclusive. With origin x=10
     * and size x=4, x from 10 to 13 is inside and 14 is not.
     */
    private static boolean inside(BlockPos p, BlockPos origin, Vec3i size) {
        return p.getX() >= origin.getX() && p.getX() < origin.getX() + size.getX()
            && p.getY() >= origin.getY() && p.getY() < origin.getY() + size.getY()
            && p.getZ() >= origin.getZ() && p.getZ() < origin.getZ() + size.getZ();
    }

    /** Capture wall routes fully inside the schematic box, with positions stored as {@code pos - origin}. */
    public static ListTag capture(ServerLevel level, BlockPos origin, Vec3i size) {
        return capture(WallWireData.get(level).all(), origin, size);
    }

    /**
     * Core of {@link #capture} over an explicit route collection.
     * Positions are stored relative to {@code origin}.
     */
    public static ListTag capture(Collection<WallRoute> routes, BlockPos origin, Vec3i size) {
        ListTag out = new ListTag();
        for (WallRoute r : routes) {
            InWorldNode n1 = r.connection.node1(), n2 = r.connection.node2();
            // A route is kept only when both endpoint nodes lie inside the box. Its cells are not
            // tested against the box.
            if (!inside(n1.sourcePos(), origin, size) || !inside(n2.sourcePos(), origin, size)) continue;
            CompoundTag t = new CompoundTag();
            t.putInt("N1Id", n1.id());
            t.putLong("N1Pos", n1.sourcePos().subtract(origin).asLong());
            t.putInt("N2Id", n2.id());
            t.putLong("N2Pos", n2.sourcePos().subtract(origin).asLong());
            // CPos and CLocal are parallel arrays of the same length. Parse skips any entry where
            // the lengths differ or are zero.
            long[] pos = new long[r.cells.size()];
            int[] local = new int[pos.length];
            for (int i = 0; i < pos.length; i++) {
                WallCell c = r.cells.get(i);
                pos[i] = c.pos().subtract(origin).asLong();
                local[i] = c.packLocal();
            }
            t.putLongArray("CPos", pos);
            t.putIntArray("CLocal", local);
            t.putDouble("Length", r.length);
            // Color is optional; when it is absent, the decoded route has no color.
            if (r.color != null) t.putString("Color", r.color.getSerializedName());
            out.add(t);
        }
        return out;
    }

    /** Apply the placement's rotation/mirror to one relative routing cell. */
    private static WallCell transform(WallCell rel, StructurePlaceSettings settings, BlockPos origin) {
        // Cells use the same template transform as the endpoint nodes, so they stay aligned with
        // the nodes after rotation or mirroring.
        BlockPos block = StructureTemplate.calculateRelativePosition(settings, rel.pos()).offset(origin);
        Mirror mirror = settings.getMirror();
        Rotation rotation = settings.getRotation();
        int x = rel.px(), y = rel.py(), z = rel.pz();
        // Mirror, then rotate, the in-block pixel coordinates (0..15); y is unchanged.
        if (mirror == Mirror.LEFT_RIGHT) z = 15 - z;
        else if (mirror == Mirror.FRONT_BACK) x = 15 - x;
        // Rotation acts on the already mirrored x and z. Example: pixel x=3, z=5 under
        // CLOCKWISE_90 becomes x=10, z=3.
        int nx = x, nz = z;
        switch (rotation) {
            case CLOCKWISE_90 -> { nx = 15 - z; nz = x; }
            case COUNTERCLOCKWISE_90 -> { nx = z; nz = 15 - x; }
            case CLOCKWISE_180 -> { nx = 15 - x; nz = 15 - z; }
            default -> {}
        }
        // The face is mirrored first and then rotated, the same order as the pixel coordinates.
        Direction face = rotation.rotate(mirror.mirror(rel.face()));
        return new WallCell(block, face, nx, y, nz);
    }

    /** A wall route parsed and mirror/rotation-transformed, ready to adopt (or preview). */
    private record Parsed(InWorldNode n1, InWorldNode n2, List<WallCell> cells, double length, DyeColor color) {
        WallRoute route() {
            WallRoute w = WallRoute.oriented(n1, n2, cells, length);
            return color == null ? w : w.withColor(color);
        }
    }

    /**
     * Decode {@code KEY} routes into transformed {@link Parsed} entries, skipping
     * malformed ones. {@link #place} filters by {@code isConnected},
     * {@link #placePreview} keeps them all.
     */
    private static List<Parsed> parse(ListTag list, BlockPos origin, StructurePlaceSettings settings) {
        List<Parsed> out = new ArrayList<>();
        for (Tag raw : list) {
            // Every list entry must be a compound tag; any other tag type fails this cast.
            CompoundTag t = (CompoundTag) raw;
            long[] pos = t.getLongArray("CPos");
            int[] local = t.getIntArray("CLocal");
            // Empty or mismatched cell arrays mark a malformed entry, and the whole route is
            // skipped.
            if (pos.length == 0 || pos.length != local.length) continue;
            InWorldNode n1 = new InWorldNode(t.getInt("N1Id"),
                StructureTemplate.calculateRelativePosition(settings, BlockPos.of(t.getLong("N1Pos"))).offset(origin));
            InWorldNode n2 = new InWorldNode(t.getInt("N2Id"),
                StructureTemplate.calculateRelativePosition(settings, BlockPos.of(t.getLong("N2Pos"))).offset(origin));
            List<WallCell> cells = new ArrayList<>(pos.length);
            for (int i = 0; i < pos.length; i++) {
                cells.add(transform(WallCell.unpack(pos[i], local[i]), settings, origin));
            }
            out.add(new Parsed(n1, n2, cells, t.getDouble("Length"),
                t.contains("Color") ? DyeColor.byName(t.getString("Color"), null) : null));
        }
        return out;
    }

    /**
     * Restore the wall routes stored at {@link #KEY} onto the placed connections.
     * Runs as a server task; only routes whose connection exists by then are
     * adopted, the rest are skipped.
     */
    public static void place(ServerLevel level, ListTag list, BlockPos origin, StructurePlaceSettings settings) {
        // Decoding happens now on the calling thread, so the deferred task only checks connections
        // and stores routes.
        List<Parsed> pending = parse(list, origin, settings);
        if (pending.isEmpty()) return;
        // Deferred to a server task. Only connections that exist when the task runs are matched.
        // Routes still missing their connection are dropped here, not queued as pending.
        level.getServer().execute(() -> {
            InfrastructureSavedData sd = InfrastructureSavedData.load(level);
            WallWireData wd = WallWireData.get(level);
            for (Parsed p : pending) {
                if (!sd.isConnected(p.n1(), p.n2())) continue;
                wd.put(p.route());
            }
        });
    }

    /** Decoded wall routes for the placement preview, keyed by level. Weak so a forgotten level can't leak. */
    private static final Map<Object, List<WallRoute>> PREVIEW =
        Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Decode the wall routes stored at {@link #KEY} for the placement preview,
     * replacing any previous preview for that level.
     */
    public static void placePreview(Object level, ListTag list, BlockPos origin, StructurePlaceSettings settings) {
        List<WallRoute> out = new ArrayList<>();
        for (Parsed p : parse(list, origin, settings)) out.add(p.route());
        // Replaces the previous preview for this level instead of merging with it. An empty decode
        // still replaces it with an empty list.
        PREVIEW.put(level, out);
    }

    /** Routes last supplied for the preview of this level. Empty when none were supplied. */
    public static List<WallRoute> preview(Object level) {
        var r = PREVIEW.get(level);
        // Returns the stored list itself, so callers share it with later reads until the next
        // placePreview.
        return r == null ? List.of() : r;
    }

    /**
     * Routes decoded from a placement whose connections don't exist yet, keyed by
     * server level. Each is adopted by {@link #onConnect} once a matching
     * connection forms. Weak so a forgotten level can't leak.
     */
    private static final Map<ServerLevel, List<WallRoute>> PENDING =
        Collections.synchronizedMap(new WeakHashMap<>());

    /** Queue the structure's wall routes to adopt as their connections appear. */
    public static void addPending(ServerLevel level, ListTag list, BlockPos origin, StructurePlaceSettings settings) {
        List<WallRoute> routes = new ArrayList<>();
        for (Parsed p : parse(list, origin, settings)) routes.add(p.route());
        // Nothing to queue, so no entry is created for this level.
        if (routes.isEmpty()) return;
        // Routes are appended, so repeated placements can queue duplicates for the same node pair.
        // Each connect event adopts only one of them.
        synchronized (PENDING) { PENDING.computeIfAbsent(level, k -> new ArrayList<>()).addAll(routes); }
    }

    /**
     * An in-world connection just formed (server). Adopt the first pending route
     * between the same two nodes, in either order, if any. No-op when nothing matches.
     */
    public static void onConnect(ServerLevel level, InWorldNode a, InWorldNode b) {
        List<WallRoute> list = PENDING.get(level);
        if (list == null) return;
        WallRoute found = null;
        synchronized (PENDING) {
            for (WallRoute r : list) {
                InWorldNode n1 = r.connection.node1(), n2 = r.connection.node2();
                // The stored node order does not have to match a and b.
                if ((n1.equals(a) && n2.equals(b)) || (n1.equals(b) && n2.equals(a))) { found = r; break; }
            }
            // The route is removed while the lock is held, so two connect events cannot both take
            // it.
            if (found != null) list.remove(found);
        }
        if (found != null) {
            final WallRoute route = found;
            // The pending entry is already removed, so this route is stored by exactly one
            // deferred task.
            level.getServer().execute(() -> WallWireData.get(level).put(route));
        }
    }
}
