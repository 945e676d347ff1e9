/*
 * Carries electrical wire connections along with a moving block structure. capture collects every
 * connection that touches the structure's blocks, from both the world's wire store and the
 * wall-route store, writes each one to an NBT entry and deletes it from the world. The returned
 * list is then the only copy of those wires until restore re-creates them under a
 * StructureTransform. Endpoints and route cells inside the structure are saved relative to the
 * anchor and mapped through the transform; those outside keep world coordinates. renderData trims
 * a captured list to routes lying wholly inside, and parseRender turns that trimmed list into
 * Drawn records.
 */
package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.CEERegistries;
import com.george_vi.electroenergetics.content.wire.WireAttachment;
import com.george_vi.electroenergetics.foundation.device.ElectricalDeviceBlock;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.InWorldNodeData;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Snapshot, transport and restore of every wire within a contraption. */
public final class ContraptionWires {
    private ContraptionWires() {}

    /** Captures and removes the wires touching a contraption's blocks; local = world - (anchor + offset). */
    public static ListTag capture(ServerLevel level, Contraption contraption, BlockPos offset) {
        ListTag out = new ListTag();
        BlockPos anchor = contraption.anchor.offset(offset);
        // The block map's keys are contraption-local, so every membership test below subtracts the
        // anchor from a world position first.
        Set<BlockPos> local = contraption.getBlocks().keySet();

        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        WallWireData walls = WallWireData.get(level);

        // Gathers every connection of every node at each block's world position; the LinkedHashSet
        // keeps a connection reached from both ends only once and preserves discovery order.
        Set<InWorldNodeConnection> conns = new LinkedHashSet<>();
        for (BlockPos lp : local)
            for (InWorldNode n : new ArrayList<>(sd.getNodesAt(lp.offset(anchor))))
                conns.addAll(sd.getConnections(n));
        // A wall route is also taken when any of its cells sits on a contraption block, even if
        // neither endpoint node does.
        for (WallRoute r : walls.all()) {
            nextRoute:
            {
                for (WallCell c : r.cells) {
                    if (local.contains(c.pos().subtract(anchor))) {
                        conns.add(r.connection);
                        // Leaving the labelled block stops the scan at the first matching cell, so
                        // the remaining cells of that route are skipped.
                        break nextRoute;
                    }
                }
            }
        }

        for (InWorldNodeConnection conn : conns) {
            WireData data = sd.getConnectionData(conn);
            // A connection without wire data is neither saved nor removed, so it stays in the
            // world.
            if (data == null) continue;
            CompoundTag t = new CompoundTag();
            // Each endpoint records its source position, an inside flag and its node id.
            t.put("N1", writeNode(conn.node1(), anchor, local));
            t.put("N2", writeNode(conn.node2(), anchor, local));
            writeData(t, data);
            // P1/P2 hold the node positions (or block centres) relative to the anchor corner
            // whether inside or not; restore never reads them, only the render path does.
            t.put("P1", vec(sd.getNodePositionOrCenter(conn.node1()).subtract(Vec3.atLowerCornerOf(anchor))));
            t.put("P2", vec(sd.getNodePositionOrCenter(conn.node2()).subtract(Vec3.atLowerCornerOf(anchor))));
            // Only routed wires get the three parallel arrays, sharing one index: packed block
            // position, packed in-block detail and inside flag.
            WallRoute route = walls.get(conn);
            if (route != null) {
                long[] pos = new long[route.cells.size()];
                int[] loc = new int[pos.length];
                byte[] in = new byte[pos.length];
                for (int i = 0; i < pos.length; i++) {
                    WallCell c = route.cells.get(i);
                    // For example, with anchor (100,64,200) a cell at world (103,64,200) tests
                    // local (3,0,0); if that is a contraption block it saves as (3,0,0), otherwise
                    // as (103,64,200).
                    boolean inside = local.contains(c.pos().subtract(anchor));
                    // inside cells are stored relative to the anchor; outside scenery stays at its
                    // fixed world position
                    pos[i] = (inside ? c.pos().subtract(anchor) : c.pos()).asLong();
                    loc[i] = c.packLocal();
                    in[i] = (byte) (inside ? 1 : 0);
                }
                t.putLongArray("CPos", pos);
                t.putIntArray("CLocal", loc);
                t.putByteArray("CIn", in);
                t.putDouble("RLength", route.length);
                if (route.color != null) t.putString("Color", route.color.getSerializedName());
                walls.remove(conn);
            }
            // The connection goes without dropping a spool, since its wire now lives only in the
            // returned tag.
            sd.removeConnectionNoDrops(conn);
            out.add(t);
        }
        return out;
    }

    /** Re-creates captured wires, dropping a spool for each one that can't be reconnected. */
    public static void restore(ServerLevel level, ListTag list, StructureTransform tr) {
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        WallWireData walls = WallWireData.get(level);

        for (Tag tg : list) {
            // Each entry is cast to a compound, the shape capture writes.
            CompoundTag t = (CompoundTag) tg;
            // Inside endpoints move through the transform while outside ones keep their world
            // position; node ids are kept unchanged.
            InWorldNode n1 = readNode(t.getCompound("N1"), tr);
            InWorldNode n2 = readNode(t.getCompound("N2"), tr);
            WireData data = readData(t);
            // An unregistered wire type skips the entry outright, with no spool dropped, since
            // there is no type to take the item from.
            if (data == null) continue;

            // make sure the endpoint devices have their nodes so the connection below finds them
            ensure(level, n1.sourcePos());
            ensure(level, n2.sourcePos());

            // The spool drops at the centre of the first endpoint's block when both ends are the
            // same node, when either node is absent even after ensure, or when the pair is already
            // connected.
            if (n1.equals(n2) || !sd.getNodes().contains(n1) || !sd.getNodes().contains(n2) || sd.isConnected(n1, n2)) {
                // endpoint node missing (or it would double-connect): drop the spool
                BlockPos p = n1.sourcePos();
                Containers.dropItemStack(level, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                        new ItemStack(data.wireType().getSpooledItem()));
                continue;
            }
            // Only entries captured with a route carry CPos, and the three cell arrays are read by
            // the same index.
            if (t.contains("CPos")) {
                long[] pos = t.getLongArray("CPos");
                int[] loc = t.getIntArray("CLocal");
                byte[] in = t.getByteArray("CIn");
                List<WallCell> cells = new ArrayList<>(pos.length);
                for (int i = 0; i < pos.length; i++) {
                    // A cell flagged outside is kept exactly as stored, at its world position.
                    WallCell c = WallCell.unpack(pos[i], loc[i]);
                    cells.add(in[i] != 0 ? map(c, tr) : c); // inside: map under transform.
                }
                WallRoute route = WallRoute.oriented(n1, n2, cells, t.getDouble("RLength"));
                // An unrecognised colour name gives null through byName's fallback argument.
                if (t.contains("Color")) route = route.withColor(DyeColor.byName(t.getString("Color"), null));
                walls.put(route);
            }
            sd.connect(n1, n2, data);
        }
    }

    /**
     * Writes x, y and z as a three-element double list, which parseRender reads back by index.
     */
    private static ListTag vec(Vec3 v) {
        ListTag l = new ListTag();
        l.add(DoubleTag.valueOf(v.x));
        l.add(DoubleTag.valueOf(v.y));
        l.add(DoubleTag.valueOf(v.z));
        return l;
    }

    /** Keeps the routed wires lying wholly inside the contraption, with only the fields the client renders. */
    public static ListTag renderData(ListTag wires) {
        ListTag out = new ListTag();
        for (Tag tg : wires) {
            CompoundTag t = (CompoundTag) tg;
            // An entry is kept only when it has a route, both endpoints were inside and P1 is
            // present.
            if (!t.contains("CPos") || !t.getCompound("N1").getBoolean("In") || !t.getCompound("N2").getBoolean("In") || !t.contains("P1")) continue;
            boolean allIn = true;
            // allIn stays true only if every CIn byte is non-zero; an empty array leaves it true.
            for (byte b : t.getByteArray("CIn")) allIn &= b != 0;
            if (!allIn) continue; // skip routes that reach scenery outside the contraption
            // Node ids, temperature, length and attachments are left out, since drawing needs only
            // type, colour, cells and endpoints.
            CompoundTag r = new CompoundTag();
            r.putString("Type", t.getString("Type"));
            if (t.contains("Color")) r.putString("Color", t.getString("Color"));
            r.put("CPos", t.get("CPos"));
            r.put("CLocal", t.get("CLocal"));
            r.put("P1", t.get("P1"));
            r.put("P2", t.get("P2"));
            out.add(r);
        }
        return out;
    }

    /** A routed wire as the client renderer draws it. P1/P2 are contraption-local. */
    public record Drawn(WireType type, DyeColor color, List<WallCell> cells,
            List<WallRoute.Segment> segments, Vec3 p1, Vec3 p2) {}

    /**
     * Rebuilds Drawn records, skipping an entry when its type key fails to parse or is
     * unregistered, when it has no cells, or when its two cell arrays differ in length.
     */
    public static List<Drawn> parseRender(ListTag list) {
        List<Drawn> out = new ArrayList<>();
        for (Tag tg : list) {
            CompoundTag t = (CompoundTag) tg;
            ResourceLocation key = ResourceLocation.tryParse(t.getString("Type"));
            WireType type = key == null ? null : CEERegistries.WIRE_TYPE.get(key);
            long[] pos = t.getLongArray("CPos");
            int[] loc = t.getIntArray("CLocal");
            if (type == null || pos.length == 0 || pos.length != loc.length) continue;
            List<WallCell> cells = new ArrayList<>(pos.length);
            // Cells stay in contraption-local coordinates here; segments are derived once per
            // entry from the cell list.
            for (int i = 0; i < pos.length; i++) cells.add(WallCell.unpack(pos[i], loc[i]));
            // A missing P1 or P2 gives an empty list whose getDouble returns 0, so that point
            // falls at the origin.
            ListTag a = t.getList("P1", Tag.TAG_DOUBLE);
            ListTag b = t.getList("P2", Tag.TAG_DOUBLE);
            out.add(new Drawn(type,
                    t.contains("Color") ? DyeColor.byName(t.getString("Color"), null) : null,
                    cells, WallRoute.segments(cells),
                    new Vec3(a.getDouble(0), a.getDouble(1), a.getDouble(2)),
                    new Vec3(b.getDouble(0), b.getDouble(1), b.getDouble(2))));
        }
        return out;
    }

    /**
     * Has an electrical device block at pos create its nodes; any other block is left alone.
     */
    private static void ensure(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ElectricalDeviceBlock<?> device)
            device.ensureNodesExist(level, pos, state);
    }

    /** Maps a contraption-local cell into the new frame through its pixel centre. */
    private static WallCell map(WallCell c, StructureTransform tr) {
        // The pixel centre is pos + (pixel + 0.5)/16 on each axis; for example, block x 5 with px
        // 3 gives 5.21875, and under an identity transform floor(5.21875 × 16) = 83 = 5 × 16 + 3.
        // Sampling the centre keeps rounding off pixel edges.
        BlockPos bp = c.pos();
        Vec3 mapped = tr.apply(new Vec3(bp.getX() + (c.px() + 0.5) / 16D,
                bp.getY() + (c.py() + 0.5) / 16D,
                bp.getZ() + (c.pz() + 0.5) / 16D));
        // ofPixel receives absolute pixel coordinates in the new frame, and the face is mirrored
        // before it is rotated.
        return WallCell.ofPixel((int) Math.floor(mapped.x * 16),
                (int) Math.floor(mapped.y * 16),
                (int) Math.floor(mapped.z * 16),
                tr.rotateFacing(tr.mirrorFacing(c.face())));
    }

    /**
     * Inside or outside is decided by the node's source block; for example, anchor (100,64,200)
     * and source (102,65,200) give rel (2,1,0), tested against the block map.
     */
    private static CompoundTag writeNode(InWorldNode n, BlockPos anchor, Set<BlockPos> local) {
        BlockPos rel = n.sourcePos().subtract(anchor);
        boolean in = local.contains(rel);
        // inside nodes are stored relative (and transformed on restore); outside ones are fixed world positions
        CompoundTag t = new CompoundTag();
        t.putLong("Pos", (in ? rel : n.sourcePos()).asLong());
        t.putBoolean("In", in);
        t.putInt("ID", n.id());
        return t;
    }

    /**
     * Reverses writeNode: inside positions go through the transform's block mapping, and outside
     * ones are used as stored.
     */
    private static InWorldNode readNode(CompoundTag t, StructureTransform tr) {
        BlockPos p = BlockPos.of(t.getLong("Pos"));
        return new InWorldNode(t.getInt("ID"), t.getBoolean("In") ? tr.apply(p) : p);
    }

    // ---------------------------------------------------------------- shared ---

    private static void writeData(CompoundTag t, WireData data) {
        // An unregistered type is written as an empty Type string.
        ResourceLocation key = CEERegistries.WIRE_TYPE.getKey(data.wireType());
        t.putString("Type", key == null ? "" : key.toString());
        t.putFloat("Temp", data.temperature());
        t.putDouble("Length", data.length);
        ListTag attachments = new ListTag();
        for (var a : data.attachments()) {
            // Each attachment writes its own compound, and its place along the wire is added to
            // that same tag under Point.
            CompoundTag at = a.getSecond().write();
            at.putFloat("Point", a.getFirst());
            attachments.add(at);
        }
        t.put("Attachments", attachments);
    }

    /** Null if its wire type is not registered. */
    static WireData readData(CompoundTag t) {
        ResourceLocation key = ResourceLocation.tryParse(t.getString("Type"));
        WireType type = key == null ? null : CEERegistries.WIRE_TYPE.get(key);
        if (type == null) return null;
        List<Pair<Float, WireAttachment>> attachments = new ArrayList<>();
        // A missing Attachments list gives no attachments; each one is rebuilt from its compound,
        // with its Point read back beside it.
        for (Tag at : t.getList("Attachments", Tag.TAG_COMPOUND))
            attachments.add(Pair.of(((CompoundTag) at).getFloat("Point"), WireAttachment.read((CompoundTag) at)));
        // Temperature and length come back as saved, so a restored wire keeps its earlier state.
        return new WireData(type, t.getFloat("Temp"), attachments, t.getDouble("Length"));
    }
}
