package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.devices.device.DeviceBlock;
import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDevice;
import com.george_vi.electroenergetics.events.AddToElectricGraphEvent;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.electrical_properties.ElectricalProperties;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.board.BoardBlock;
import io.github.galranex.voltworks.board.BoardDevice;
import io.github.galranex.voltworks.network.BoardStatePayload;
import io.github.galranex.voltworks.network.ContraptionBoardPayload;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Devices a contraption carried off, kept at the world positions they had when it was assembled, together with the wires between
 * them, so the simulation keeps running them while the contraption moves; {@link #thaw} moves their state to where the contraption
 * lands.
 */
public class FrozenDevices extends SavedData {
    /**
     * The key under which the level stores this data; renaming it leaves groups already saved
     * under the old key unread.
     */
    private static final String NAME = "voltworks_frozen_devices";

    /** One carried wire between two nodes in world coordinates, with its resistance. */
    public record Wire(InWorldNode a, InWorldNode b, double resistance) {}

    /**
     * One frozen contraption: its device positions, contraption-relative and in the world (aligned by index so {@link #thaw} can
     * move each member's device state), plus its wires in world coordinates.
     */
    public record Group(UUID id, long[] rel, long[] world, List<Wire> wires) {}

    /** Frozen groups by id. */
    private final Map<UUID, Group> groups = new HashMap<>();

    /** world positions of every frozen device (the members of all groups) */
    private final LongOpenHashSet positions = new LongOpenHashSet();

    /** a board section on a contraption entity: the entity id and the contraption-relative position */
    private record Sent(int entity, long pos) {}

    /** the last version and game time a full board state was sent per section, so it is resent only on change or every
     * {@link #RESEND} ticks */
    private static final Map<Sent, long[]> SENT = new HashMap<>();
    /**
     * Measured in game ticks, so at the usual 20 ticks a second a section gets a full resend at
     * least every 5 seconds.
     */
    private static final int RESEND = 100;

    public static FrozenDevices get(ServerLevel level) {
        // Returns the level's existing instance; load runs only when the data is first read from
        // disk, otherwise a fresh empty instance is made.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(FrozenDevices::new, FrozenDevices::load), NAME);
    }

    // Read each group leniently: a group that fails to parse is skipped, not the whole save.
    private static FrozenDevices load(CompoundTag tag, HolderLookup.Provider provider) {
        FrozenDevices data = new FrozenDevices();
        // Type 10 is the NBT compound id, so entries of any other type are not returned and never
        // reach the cast.
        for (Tag t : tag.getList("Groups", Tag.TAG_COMPOUND)) {
            try {
                CompoundTag g = (CompoundTag) t;
                List<Wire> wires = new ArrayList<>();
                for (Tag w : g.getList("Wires", Tag.TAG_COMPOUND)) {
                    CompoundTag wt = (CompoundTag) w;
                    // A node array shorter than four ints throws here, which drops only this group
                    // through the catch below.
                    wires.add(new Wire(readNode(wt.getIntArray("A")), readNode(wt.getIntArray("B")), wt.getDouble("R")));
                }
                // A missing or malformed Id makes UUID.fromString throw, so that group is skipped
                // too.
                data.put(new Group(
                    UUID.fromString(g.getString("Id")),
                    g.getLongArray("Rel"),
                    g.getLongArray("World"),
                    wires));
            } catch (RuntimeException e) {
                Voltworks.LOGGER.warn("voltworks: frozen group skipped: {}", String.valueOf(e));
            }
        }
        return data;
    }

    private static InWorldNode readNode(int[] a) {
        // Layout is {id, x, y, z}, the exact inverse of writeNode.
        return new InWorldNode(a[0], new BlockPos(a[1], a[2], a[3]));
    }

    private static int[] writeNode(InWorldNode node) {
        return new int[]{node.id(), node.sourcePos().getX(), node.sourcePos().getY(), node.sourcePos().getZ()};
    }

    @Override public @NotNull CompoundTag save(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider provider) {
        ListTag list = new ListTag();
        for (Group g : groups.values()) {
            CompoundTag gt = new CompoundTag();
            gt.putString("Id", g.id().toString());
            gt.putLongArray("Rel", g.rel());
            gt.putLongArray("World", g.world());
            ListTag wires = new ListTag();
            for (Wire w : g.wires()) {
                CompoundTag wt = new CompoundTag();
                wt.putIntArray("A", writeNode(w.a()));
                wt.putIntArray("B", writeNode(w.b()));
                wt.putDouble("R", w.resistance());
                wires.add(wt);
            }
            gt.put("Wires", wires);
            list.add(gt);
        }
        tag.put("Groups", list);
        return tag;
    }

    /** Stores {@code g} and adds its world positions to the position set. */
    private void put(Group g) {
        groups.put(g.id(), g);
        for (long l : g.world()) positions.add(l);
        setDirty();
    }

    /** Whether {@code p} is a member of any frozen group. */
    public boolean isFrozen(BlockPos p) {
        // The empty check skips hashing the position on the common path where nothing is frozen.
        return !positions.isEmpty() && positions.contains(p.asLong());
    }

    /** How many groups are currently frozen. */
    public int groupCount() {
        return groups.size();
    }

    /** Total frozen devices across every group. */
    public int deviceCount() {
        return positions.size();
    }

    /** Freezes the device blocks of {@code contraption} that stand in the world and are not frozen yet, together with the
     * {@code captured} wires whose both ends lie inside the contraption, shifted to world coordinates by the contraption's anchor
     * plus {@code offset}. @return the group id, or null when the contraption has no such device. */
    @Nullable public UUID freeze(ServerLevel level, Contraption contraption, BlockPos offset, ListTag captured) {
        // A contraption-local block lp stands at lp + anchor + offset; with anchor (10,64,-3) and
        // offset (0,0,0), local (1,0,2) maps to world (11,64,-1).
        BlockPos shift = contraption.anchor.offset(offset);
        List<Long> rel = new ArrayList<>();
        List<Long> world = new ArrayList<>();
        for (BlockPos lp : contraption.getBlocks().keySet()) {
            BlockPos wp = lp.offset(shift);
            // the block standing in the world decides whether a device is there
            if (level.getBlockState(wp).getBlock() instanceof DeviceBlock && !isFrozen(wp)) {
                rel.add(lp.asLong());
                world.add(wp.asLong());
            }
        }
        // No group is created and nothing is marked dirty.
        if (rel.isEmpty()) return null;
        // keep only wires with both ends inside the contraption, re-anchored to world coordinates
        List<Wire> wires = new ArrayList<>();
        for (Tag t : captured) {
            CompoundTag tag = (CompoundTag) t;
            CompoundTag n1 = tag.getCompound("N1");
            CompoundTag n2 = tag.getCompound("N2");
            // Both ends must be flagged inside the contraption; a wire to something outside is
            // dropped.
            if (!n1.getBoolean("In") || !n2.getBoolean("In")) continue;
            WireData data = ContraptionWires.readData(tag);
            // Wires whose data cannot be read are dropped rather than frozen with a guessed
            // resistance.
            if (data == null) continue;
            var first = new InWorldNode(n1.getInt("ID"), BlockPos.of(n1.getLong("Pos")).offset(shift));
            var second = new InWorldNode(n2.getInt("ID"), BlockPos.of(n2.getLong("Pos")).offset(shift));
            // a wire with both ends on one node carries nothing; skip it
            if (!first.equals(second)) wires.add(new Wire(first, second, data.getResistance()));
        }
        // rel and world were filled in the same loop, so index i in both arrays names the same
        // device, as thaw and worldPos require.
        Group g = new Group(UUID.randomUUID(), rel.stream().mapToLong(Long::longValue).toArray(), world.stream().mapToLong(Long::longValue).toArray(), wires);
        put(g);
        return g.id();
    }

    /** Releases one frozen group where its contraption now sits: each member's device state is carried to the device of the same
     * type at its new position, and devices left behind at the old position without a device block are removed. */
    public void thaw(ServerLevel level, UUID id, StructureTransform transform) {
        // An unknown id is a no-op and leaves the data unchanged.
        Group g = groups.remove(id);
        if (g == null) return;
        // rebuild the position set from the remaining groups
        positions.clear();
        for (Group other : groups.values()) for (long l : other.world()) positions.add(l);
        setDirty();
        DevicesSavedData devices = DevicesSavedData.load(level);
        int n = g.rel().length;
        BlockPos[] from = new BlockPos[n];
        BlockPos[] to = new BlockPos[n];
        // Three passes in this order: every state is read before any is written, so a member
        // moving onto another member's old spot is captured first. Removal comes last, so every
        // source still exists while states are applied.
        CompoundTag[] data = new CompoundTag[n];
        // each member is handled on its own: one throwing entry must not take out its neighbours' carried state
        for (int i = 0; i < n; i++) {
            from[i] = BlockPos.of(g.world()[i]);
            to[i] = transform.apply(BlockPos.of(g.rel()[i]));
            try {
                SimulatedDevice device = devices.getDevice(from[i]);
                // A member that did not move keeps its device where it is and carries nothing.
                if (device != null && !from[i].equals(to[i])) {
                    data[i] = new CompoundTag();
                    device.write(data[i]);
                }
            } catch (Throwable t) {
                data[i] = null;  // carrying nothing beats replaying a torn tag into a fresh device
                Voltworks.LOGGER.warn("voltworks: device state not carried: {}", String.valueOf(t));
            }
        }
        for (int i = 0; i < n; i++) {
            if (data[i] == null) continue;
            try {
                SimulatedDevice target = devices.getDevice(to[i]);
                SimulatedDevice source = devices.getDevice(from[i]);
                // the same object at both spots carries nothing
                if (target != null && target != source && source != null && target.type == source.type) {
                    target.read(data[i]);
                }
            } catch (Throwable t) {
                Voltworks.LOGGER.warn("voltworks: device state not applied: {}", String.valueOf(t));
            }
        }
        for (int i = 0; i < n; i++) {
            try {
                // a device block still standing at the old position keeps its device
                if (!from[i].equals(to[i]) && !(level.getBlockState(from[i]).getBlock() instanceof DeviceBlock)) devices.removeDevice(from[i]);
            } catch (Throwable t) {
                Voltworks.LOGGER.warn("voltworks: frozen device not removed: {}", String.valueOf(t));
            }
        }
    }

    /** Maps a contraption-relative block to this group's world position, or null for a block the group does not hold. */
    @Nullable public BlockPos worldPos(@Nullable UUID id, BlockPos rel) {
        Group g = id == null ? null : groups.get(id);
        if (g == null) return null;
        long key = rel.asLong();
        // Linear scan over the group's members; a block that is not a member returns null.
        for (int i = 0; i < g.rel().length; i++) if (g.rel()[i] == key) return BlockPos.of(g.world()[i]);
        return null;
    }

    // --- display sync ------------------------------------------------------------------------------------------------------
    // Boards in a frozen group are drawn on the contraption, so their state is sent to the players tracking the contraption entity.

    /** Forgets what was sent for a contraption entity when a player starts tracking it, so the next sync is a full one. */
    public static void startTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof AbstractContraptionEntity entity) {
            // Every section of that entity is forgotten, so the next forward sends a full state
            // for each of them to all trackers, not only the new one.
            SENT.keySet().removeIf(k -> k.entity() == entity.getId());
        }
    }

    /** Forward every frozen group's board state to the clients tracking its contraption entity. */
    public static void forward(ServerLevel level) {
        try {
            FrozenDevices data = get(level);
            if (data.groups.isEmpty()) {
                // Clearing here also means a later group starts with no stale send records.
                SENT.clear();
                return;
            }
            DevicesSavedData devices = DevicesSavedData.load(level);
            long now = level.getGameTime();
            for (Entity e : level.getAllEntities()) {
                if (!(e instanceof AbstractContraptionEntity entity)
                    || !(entity.getContraption() instanceof ContraptionWireView view)) continue;
                Group g = view.voltworks$frozenId() == null ? null : data.groups.get(view.voltworks$frozenId());
                if (g == null) continue;
                for (int i = 0; i < g.rel().length; i++) {
                    BlockPos rel = BlockPos.of(g.rel()[i]);
                    StructureTemplate.StructureBlockInfo info = entity.getContraption().getBlocks().get(rel);
                    // Only board blocks are synced; other frozen devices have nothing to draw.
                    if (info == null || !(info.state().getBlock() instanceof BoardBlock)) continue;
                    BoardDevice device = devices.getDevice(BlockPos.of(g.world()[i]), BoardDevice.class);
                    // no device or no full tag: nothing to send
                    CompoundTag full = device == null ? null : device.fullTag();
                    if (full == null) continue;
                    // one key per entity and section, so one section's send does not silence the others
                    Sent key = new Sent(entity.getId(), g.rel()[i]);
                    // Read as an int and widened; a tag without a Version reads as 0.
                    long version = full.getInt("Version"); // full re-sync is gated by version
                    long[] last = SENT.get(key);
                    // periodic resend, so a client that missed the full state gets it again
                    if (last != null && last[0] == version && now - last[1] < RESEND) {
                        BoardStatePayload state; // unchanged -> state-only packets, draining the pending queue
                        while ((state = device.pollState()) != null) {
                            // A null full tag marks this as a state-only update.
                            PacketDistributor.sendToPlayersTrackingEntity(entity, new ContraptionBoardPayload(entity.getId(), rel, null, state));
                        }
                    } else {
                        SENT.put(key, new long[]{version, now});
                        BoardStatePayload snapshot = device.snapshotState();
                        // Queued states are discarded so they are not replayed after the newer
                        // snapshot.
                        while (device.pollState() != null) {} // pending states are covered by the full tag and snapshot
                        PacketDistributor.sendToPlayersTrackingEntity(entity, new ContraptionBoardPayload(entity.getId(), rel, full, snapshot));
                    }
                }
            }
        } catch (Throwable t) { // display sync must never take the world tick down
            Voltworks.LOGGER.warn("voltworks: frozen board sync skipped: {}", String.valueOf(t));
        }
    }

    /** Add every frozen group's carried wires to the electric graph, so the frozen circuit keeps being solved. */
    public static void addToGraph(AddToElectricGraphEvent event) {
        try {
            FrozenDevices data = get(event.level);
            // Fast path: nothing to connect when no group is frozen.
            if (data.groups.isEmpty()) return;
            for (Group g : data.groups.values()) {
                for (Wire w : g.wires()) {
                    // Each carried wire joins its two world nodes as a plain resistor of the
                    // stored resistance.
                    event.builder.connect(w.a(), w.b(), ElectricalProperties.resistor(w.resistance()));
                }
            }
        } catch (Throwable t) { // a broken group must never take the world tick down with it
            Voltworks.LOGGER.warn("voltworks: frozen circuit skipped: {}", String.valueOf(t));
        }
    }
}
