package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One routed wall‑wire: its node pair and the ordered pixel path between the two terminals.
 * {@link #surfaceSegments()} gives the straight pieces the wire is drawn and lit with.
 */
public final class WallRoute {
    public final InWorldNodeConnection connection;
    public final List<WallCell> cells;
    public final double length;
    /**
     * The cable colour this span is laid in — null for the default (uncoloured) cable. Persisted on the
     * route and streamed with it.
     */
    @Nullable
    public final DyeColor color;

    public WallRoute(InWorldNodeConnection connection, List<WallCell> cells, double length) {
        this(connection, cells, length, null);
    }

    public WallRoute(InWorldNodeConnection connection, List<WallCell> cells, double length, @Nullable DyeColor color) {
        this.connection = connection;
        // The copy is immutable, so a route's path cannot change after construction. oriented and
        // load build their own mutable lists before passing them in.
        this.cells = List.copyOf(cells);
        this.length = length;
        this.color = color;
    }

    /** Returns a copy of this route with a different lay colour (null = the default cable). */
    public WallRoute withColor(@Nullable DyeColor color) {
        return new WallRoute(connection, cells, length, color);
    }

    /**
     * Builds a route whose cells run from {@link InWorldNodeConnection#node1()} to
     * {@link InWorldNodeConnection#node2()}. {@code cellsFromStart} is the pixel path from {@code start} to
     * {@code end}; it is reversed here if the connection puts {@code end} first.
     */
    public static WallRoute oriented(InWorldNode start, InWorldNode end, List<WallCell> cellsFromStart, double length) {
        InWorldNodeConnection connection = new InWorldNodeConnection(start, end);
        List<WallCell> cells = new ArrayList<>(cellsFromStart);
        // The connection may store the two nodes in either order. Reversing keeps cells[0] at
        // node1, because save, load and the sync format store only node1 and node2 and rebuild the
        // path in that order.
        if (!connection.node1().equals(start)) {
            Collections.reverse(cells);
        }
        return new WallRoute(connection, cells, length);
    }

    /** Actual cable length in blocks, summed from the pixel path (turns and detours included). */
    public double surfaceLength() {
        // There are 16 pixels per block, so a 40-pixel path is 2.5 blocks. Each span adds its full
        // Manhattan pixel distance.
        return WallRouter.pixels(cells) / 16.0;
    }

    /**
     * Points from {@code pos1} → {@code pos2} along the path for rendering and outlining. A span passes
     * through air, so it is split into half-pixel steps rather than sampled only at its two endpoints.
     */
    public List<Vec3> samplePoints(Vec3 pos1, Vec3 pos2) {
        List<Vec3> out = new ArrayList<>();
        // The output is pos1, then every eighth cell plus the densified spans, then the last cell,
        // then pos2. It needs at least one cell, since getLast throws on an empty list.
        out.add(pos1);
        for (int i = 0; i < cells.size(); i++) {
            // Densify spans; ordinary cells are sampled every eighth cell.
            if (i > 0 && WallRouter.isSpan(cells.get(i - 1), cells.get(i))) {
                Vec3 a = cells.get(i - 1).point();
                Vec3 b = cells.get(i).point();
                double d = a.distanceTo(b);
                // This adds only the points strictly inside the span, every 0.5 of distance. A
                // span 2.0 long adds points at 0.5, 1.0 and 1.5.
                for (double s = 0.5; s < d; s += 0.5) out.add(a.lerp(b, s / d));
            }
            // Cell 0 is always sampled. The last cell is added separately below, so it can appear
            // twice.
            if (i % 8 == 0) out.add(cells.get(i).point());
        }
        out.add(cells.getLast().point());
        out.add(pos2);
        return out;
    }

    /** Bounding box covering the straight connection and the whole routed path. */
    public AABB bounds(Vec3 pos1, Vec3 pos2) {
        AABB bb = new AABB(pos1, pos2);
        // Adding a zero-size box at each point grows the box just enough to contain that point.
        for (WallCell c : cells) bb = bb.minmax(new AABB(c.point(), c.point()));
        return bb;
    }

    /**
     * One straight piece of the cable: its endpoints, the face to render on, and the block to test for light.
     *
     * <p>{@link #air} segments cross open space between facing surfaces and have no backing face.
     */
    public record Segment(Vec3 a, Vec3 b, Direction normal, BlockPos lightPos, boolean air) {
        public Segment(Vec3 a, Vec3 b, Direction normal, BlockPos lightPos) {
            this(a, b, normal, lightPos, false);
        }

        public double length() {
            return a.distanceTo(b);
        }
    }

    /**
     * Splits the path into straight {@link Segment}s. Same-face steps become one segment, opposite faces are
     * joined by an air segment, and a change onto a perpendicular face is bridged through a corner point
     * with one segment on each face. Adjacent collinear same-face pieces coalesce.
     */
    public List<Segment> surfaceSegments() {
        return segments(cells);
    }

    /** Splits an ordered pixel path into its straight {@link Segment}s. */
    public static List<Segment> segments(List<WallCell> cells) {
        List<Segment> raw = new ArrayList<>();
        for (int i = 0; i + 1 < cells.size(); i++) {
            WallCell a = cells.get(i);
            WallCell b = cells.get(i + 1);
            Vec3 pa = a.point();
            Vec3 pb = b.point();
            if (a.face() == b.face()) {
                // Light is read from the block in front of the face, which is the space the wire
                // sits in.
                raw.add(new Segment(pa, pb, a.face(), a.front()));
            } else if (a.face() == b.face().getOpposite()) {
                // Facing surfaces: run straight across the gap, with the light block taken at the midpoint.
                raw.add(new Segment(pa, pb, a.face(), BlockPos.containing(pa.add(pb).scale(0.5)), true));
            } else {
                // For perpendicular faces, the corner starts as pa and takes pb's coordinate on
                // the axis of b's face. Axis ordinals X, Y, Z are 0, 1, 2, so with b on an east
                // face the corner is (pb.x, pa.y, pa.z).
                int axis = b.face().getAxis().ordinal();
                double[] e = {pa.x, pa.y, pa.z};
                e[axis] = axis == 0 ? pb.x : axis == 1 ? pb.y : pb.z;
                Vec3 corner = new Vec3(e[0], e[1], e[2]);
                raw.add(new Segment(pa, corner, a.face(), a.front()));
                raw.add(new Segment(corner, pb, b.face(), b.front()));
            }
        }
        List<Segment> merged = new ArrayList<>();
        for (Segment s : raw) {
            // Zero-length pieces, for example a corner that coincides with an endpoint, are
            // dropped before merging.
            if (s.length() < 1e-6) continue;
            if (!merged.isEmpty()) {
                // Pieces merge only when they are on the same face, touch within 1e-9 squared
                // distance, and point the same way to a dot product above 0.9999, which is within
                // about 0.8 degrees.
                Segment last = merged.getLast();
                // Air segments are never merged, neither with each other nor with surface runs.
                if (!last.air() && !s.air() && last.normal() == s.normal() && last.b().distanceToSqr(s.a()) < 1e-9
                        && last.b().subtract(last.a()).normalize().dot(s.b().subtract(s.a()).normalize()) > 0.9999) {
                    // The merged segment keeps the first piece's light block.
                    merged.set(merged.size() - 1, new Segment(last.a(), s.b(), s.normal(), last.lightPos()));
                    continue;
                }
            }
            merged.add(s);
        }
        return merged;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("Node1", nodeTag(connection.node1()));
        tag.put("Node2", nodeTag(connection.node2()));
        // Pos and Local are parallel arrays: index i of each describes cell i, in node1-to-node2
        // order.
        long[] pos = new long[cells.size()];
        int[] local = new int[cells.size()];
        for (int i = 0; i < cells.size(); i++) {
            pos[i] = cells.get(i).pos().asLong();
            local[i] = cells.get(i).packLocal();
        }
        tag.putLongArray("Pos", pos);
        tag.putIntArray("Local", local);
        tag.putDouble("Length", length);
        // A missing Color key means the default cable, and load reads its absence as null.
        if (color != null) tag.putString("Color", color.getSerializedName());
        return tag;
    }

    public static WallRoute load(CompoundTag tag) {
        InWorldNode n1 = InWorldNode.readFromTag(tag.getCompound("Node1"));
        InWorldNode n2 = InWorldNode.readFromTag(tag.getCompound("Node2"));
        long[] pos = tag.getLongArray("Pos");
        int[] local = tag.getIntArray("Local");
        List<WallCell> cells = new ArrayList<>(pos.length);
        // If the two arrays differ in length, the extra entries of the longer one are ignored.
        for (int i = 0; i < Math.min(pos.length, local.length); i++) {
            cells.add(WallCell.unpack(pos[i], local[i]));
        }
        // Missing or unknown name -> null -> the default cable.
        DyeColor color = tag.contains("Color") ? DyeColor.byName(tag.getString("Color"), null) : null;
        return new WallRoute(new InWorldNodeConnection(n1, n2), cells, tag.getDouble("Length"), color);
    }

    private static CompoundTag nodeTag(InWorldNode node) {
        CompoundTag tag = new CompoundTag();
        tag.put("Pos", NbtUtils.writeBlockPos(node.sourcePos()));
        tag.putInt("ID", node.id());
        return tag;
    }

    // --- sync wire format ---

    public void write(FriendlyByteBuf buf) {
        writeNode(buf, connection.node1());
        writeNode(buf, connection.node2());
        buf.writeDouble(length);
        // DyeColor ids run from 0 to 15, so they fit in a byte and leave -1 free to mean the
        // default cable.
        buf.writeByte(color == null ? -1 : color.getId());
        buf.writeVarInt(cells.size());
        for (WallCell c : cells) {
            buf.writeLong(c.pos().asLong());
            // Only the low 16 bits of packLocal are sent, whereas NBT keeps the full int. read
            // masks the short back to an unsigned value.
            buf.writeShort(c.packLocal());
        }
    }

    public static WallRoute read(FriendlyByteBuf buf) {
        InWorldNode n1 = readNode(buf);
        InWorldNode n2 = readNode(buf);
        double length = buf.readDouble();
        byte color = buf.readByte();
        int n = buf.readVarInt();
        List<WallCell> cells = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            cells.add(WallCell.unpack(buf.readLong(), buf.readShort() & 0xFFFF));
        }
        return new WallRoute(new InWorldNodeConnection(n1, n2), cells, length, color < 0 ? null : DyeColor.byId(color));
    }

    static void writeNode(FriendlyByteBuf buf, InWorldNode node) {
        // The field order, id then position, must match readNode. WallRoutesPayload reuses this
        // pair for removed routes.
        buf.writeVarInt(node.id());
        buf.writeBlockPos(node.sourcePos());
    }

    static InWorldNode readNode(FriendlyByteBuf buf) {
        // The id is read first to follow the order writeNode writes.
        int id = buf.readVarInt();
        return new InWorldNode(id, buf.readBlockPos());
    }
}
