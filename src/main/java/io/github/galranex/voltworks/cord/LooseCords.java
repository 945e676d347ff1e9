package io.github.galranex.voltworks.cord;

import com.george_vi.electroenergetics.CEETags;
import com.george_vi.electroenergetics.foundation.device.ElectricalDeviceBlock;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.simibubi.create.AllSoundEvents;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.reel.CableEndEntity;
import io.github.galranex.voltworks.reel.CableReelBlockEntity;
import io.github.galranex.voltworks.reel.ReelMath;
import io.github.galranex.voltworks.reel.ReelPlugItem;
import io.github.galranex.voltworks.registry.VoltworksBlocks;
import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.registry.VoltworksWireTypes;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-level record of cords that are not laid as a pair of strands in the network — ends that are
 * held, lying on the ground as a {@link CableEndEntity}, or plugged on one side only — and of
 * power strips and their tails.
 */
public final class LooseCords extends SavedData {
    /**
     * This is the storage name of the saved file. Changing it loses all saved cords and strips.
     */
    private static final String NAME = "voltworks_loose_cords";
    /** How often, in ticks, a lying end refreshes its record. */
    private static final int CHECK_TICKS = 20;
    private static final double STRETCH = 1.0;

    public enum Kind {
        CORD,
        STRIP
    }

    public enum State {
        PLUGGED,     // in an outlet
        HELD,        // in a player's hand
        LYING,       // on the ground as a CableEndEntity
        STRIP        // attached to a power strip
    }

    /** One end of a cord. Only {@link #pos} and {@link #supply} matter for PLUGGED. */
    public static final class End {
        State state;
        BlockPos pos = BlockPos.ZERO;
        int supply;
        @Nullable UUID who;      // player, for HELD; CableEndEntity, for LYING; strip, for STRIP
        /**
         * Never 0 for a held end, because newGrab skips 0. A stack without a Grab entry reads as
         * 0, so it can never match a held end here or in takeAway.
         */
        long grab;               // tells the current held item for a HELD end apart from stale copies

        static End plugged(BlockPos pos, int supply) {
            End e = new End();
            e.state = State.PLUGGED;
            e.pos = pos.immutable();
            e.supply = supply;
            return e;
        }

        /** The end of a strip's tail that is attached to the strip itself. */
        static End strip(UUID strip) {
            End e = new End();
            e.state = State.STRIP;
            e.who = strip;
            return e;
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putString("State", state.name());
            t.putLong("Pos", pos.asLong());
            t.putInt("Supply", supply);
            if (who != null) t.putUUID("Who", who);
            t.putLong("Grab", grab);
            return t;
        }

        static End load(CompoundTag t) {
            End e = new End();
            try {
                // An unknown saved state is read as LYING.
                e.state = State.valueOf(t.getString("State"));
            } catch (IllegalArgumentException ex) {
                // Unknown saved state: treat the end as lying.
                e.state = State.LYING;
            }
            e.pos = BlockPos.of(t.getLong("Pos"));
            e.supply = t.getInt("Supply");
            // Reads who only when it was saved; otherwise it is null.
            e.who = t.hasUUID("Who") ? t.getUUID("Who") : null;
            e.grab = t.getLong("Grab");
            return e;
        }
    }

    /**
     * A cord that is not laid as a strand pair: a loose cord, or a power strip's tail.
     */
    public static final class Cord {
        final UUID id;
        Kind kind;
        double reach;
        /**
         * For a strip's tail, {@code [0]} is the strip end.
         */
        final End[] ends = new End[2];

        Cord(UUID id) {
            this.id = id;
        }
    }

    /**
     * A power strip: the socket it is plugged into, if any, and where it stands.
     */
    public static final class Strip {
        final UUID id;
        @Nullable BlockPos socket;  // null: not plugged in
        Vec3 at = Vec3.ZERO;
        double yaw;
        /** Handed to the link registry so the strip's nodes follow its placement. */
        final Supplier<StripLinks.Placement> link = () -> new StripLinks.Placement(at, yaw);

        Strip(UUID id) {
            this.id = id;
        }

        Vec3 input() {
            // Node 4 is the strip's input, where its tail starts.
            return link.get().node(StripGeometry.INPUT);
        }
    }

    private final Map<UUID, Cord> cords = new LinkedHashMap<>();
    private final Map<UUID, Strip> strips = new LinkedHashMap<>();

    /** Rest length per plugged strand, keyed like {@link #key}. */
    private final Map<String, Double> reaches = new HashMap<>();
    /** Ends deliberately made to vanish, so the entity-removal hook does not read it as being cut. */
    private final Set<UUID> quiet = new HashSet<>();
    /** Strips removed on purpose, so the entity-removal hook ignores them. */
    private final Set<UUID> quietStrips = new HashSet<>();
    /** Power strip blocks waiting to be converted into entities. */
    private final Set<BlockPos> legacy = new LinkedHashSet<>();

    private final ServerLevel level;

    private LooseCords(ServerLevel level) {
        this.level = level;
        StripLinks.touch(level);
    }

    public static LooseCords get(ServerLevel level) {
        // One instance per level. It is made empty or loaded from saved data on first use.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(() -> new LooseCords(level), (tag, provider) -> load(level, tag)),
                NAME);
    }

    private static LooseCords load(ServerLevel level, CompoundTag tag) {
        LooseCords d = new LooseCords(level);
        for (Tag t : tag.getList("Cords", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            if (!c.hasUUID("Id")) continue;
            Cord cord = new Cord(c.getUUID("Id"));
            // Any saved kind other than "STRIP" loads as CORD.
            cord.kind = "STRIP".equals(c.getString("Kind")) ? Kind.STRIP : Kind.CORD;
            // A strip's tail always has the fixed tether reach.
            cord.reach = cord.kind == Kind.STRIP ? StripGeometry.CORD_LENGTH : c.getDouble("Reach");
            cord.ends[0] = End.load(c.getCompound("End0"));
            cord.ends[1] = End.load(c.getCompound("End1"));
            d.cords.put(cord.id, cord);
        }
        CompoundTag r = tag.getCompound("Reaches");
        for (String k : r.getAllKeys()) d.reaches.put(k, r.getDouble(k));
        for (Tag t : tag.getList("Strips", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            if (!c.hasUUID("Id")) continue;
            Strip strip = new Strip(c.getUUID("Id"));
            strip.socket = c.contains("Socket") ? BlockPos.of(c.getLong("Socket")) : null;
            strip.at = new Vec3(c.getDouble("X"), c.getDouble("Y"), c.getDouble("Z"));
            strip.yaw = c.getDouble("Yaw");
            d.strips.put(strip.id, strip);
            // Re-register a plugged strip's link so its nodes follow it.
            if (strip.socket != null) StripLinks.put(level, strip.socket, strip.link);
        }
        return d;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider provider) {
        ListTag list = new ListTag();
        for (Cord c : cords.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", c.id);
            t.putString("Kind", c.kind.name());
            t.putDouble("Reach", c.reach);
            t.put("End0", c.ends[0].save());
            t.put("End1", c.ends[1].save());
            list.add(t);
        }
        tag.put("Cords", list);
        CompoundTag r = new CompoundTag();
        reaches.forEach(r::putDouble);
        tag.put("Reaches", r);
        ListTag stripList = new ListTag();
        for (Strip strip : strips.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", strip.id);
            if (strip.socket != null) t.putLong("Socket", strip.socket.asLong());
            t.putDouble("X", strip.at.x);
            t.putDouble("Y", strip.at.y);
            t.putDouble("Z", strip.at.z);
            t.putDouble("Yaw", strip.yaw);
            stripList.add(t);
        }
        tag.put("Strips", stripList);
        return tag;
    }

    public static boolean isCutters(ItemStack stack) {
        return !stack.isEmpty() && stack.is(CEETags.WIRE_CUTTERS);
    }

    private static WireType type() {
        return VoltworksWireTypes.COPPER_CORD.get();
    }

    /** Which length goes with which strand, the same one regardless of which end comes in first. */
    private static String key(InWorldNode a, InWorldNode b) {
        String x = a.sourcePos().asLong() + ":" + a.id();
        String y = b.sourcePos().asLong() + ":" + b.id();
        // The two node keys are put in string order, so (a, b) and (b, a) give the same key. For
        // example, "5:2" and "9:4" give "5:2|9:4" whichever comes first. unlay, cutLaid and
        // detachStrip rely on this to find the length stored by plugInto or attachStrip.
        return x.compareTo(y) <= 0 ? x + "|" + y : y + "|" + x;
    }

    /**
     * World position of node {@code supply} at {@code pos}, where a plug seats; the block centre
     * if the node can't be resolved.
     */
    public static Vec3 plugWorld(Level level, BlockPos pos, int supply) {
        try {
            return WallSpace.toWorld(level, WallSpace.nodePos(level, new InWorldNode(supply, pos)));
        } catch (RuntimeException e) {
            return WallSpace.toWorld(level, Vec3.atCenterOf(pos));
        }
    }

    /**
     * {@link #plugWorld} using the render pose at this partial tick.
     */
    public static Vec3 plugWorld(Level level, BlockPos pos, int supply, float partialTick) {
        try {
            Vec3 global = WallSpace.nodePos(level, new InWorldNode(supply, pos));
            return WallSpace.toWorld(WallSpace.renderPose(level, BlockPos.containing(global), partialTick), global);
        } catch (RuntimeException e) {
            return WallSpace.toWorld(WallSpace.renderPose(level, pos, partialTick), Vec3.atCenterOf(pos));
        }
    }

    // -------------------------------------------------------------------------------------------

    @Nullable
    private ServerPlayer player(@Nullable UUID id) {
        return id == null ? null : level.getServer().getPlayerList().getPlayer(id);
    }

    @Nullable
    private CableEndEntity entity(@Nullable UUID id) {
        return id != null && level.getEntity(id) instanceof CableEndEntity e ? e : null;
    }

    @Nullable
    private Vec3 where(End e) {
        return switch (e.state) {
            case PLUGGED -> level.isLoaded(e.pos) ? plugWorld(level, e.pos, e.supply) : null;
            case HELD -> {
                ServerPlayer p = player(e.who);
                // A held end is placed one block above the player's feet.
                yield p == null || p.level() != level ? null : p.position().add(0, 1, 0);
            }
            // Falls back to the last known block when the entity isn't loaded.
            case LYING -> {
                CableEndEntity ent = entity(e.who);
                yield ent != null ? ent.position() : Vec3.atCenterOf(e.pos);
            }
            case STRIP -> {
                Strip strip = e.who == null ? null : strips.get(e.who);
                yield strip == null ? null : strip.input();
            }
        };
    }

    @Nullable
    private PowerStripEntity stripEntity(@Nullable UUID id) {
        return id != null && level.getEntity(id) instanceof PowerStripEntity e ? e : null;
    }

    /** The strip plugged into this socket, if any. */
    @Nullable
    private Strip stripAt(BlockPos socket) {
        for (Strip strip : strips.values()) {
            if (socket.equals(strip.socket)) return strip;
        }
        return null;
    }

    /** The tail whose strip end is attached to this strip. */
    @Nullable
    private Cord stripCordOf(Strip strip) {
        for (Cord c : cords.values()) {
            if (c.kind == Kind.STRIP && c.ends[0].state == State.STRIP && strip.id.equals(c.ends[0].who)) {
                return c;
            }
        }
        return null;
    }

    /** Point a lying end at whatever sits at the other end right now. */
    private void linkEnd(CableEndEntity ent, Cord c, End o) {
        ServerPlayer holder = o.state == State.HELD ? player(o.who) : null;
        PowerStripEntity strip = o.state == State.STRIP ? stripEntity(o.who) : null;
        // BlockPos.ZERO and -1 mean there is no plugged end or holder on the other side.
        ent.setOther(o.state == State.PLUGGED ? o.pos : BlockPos.ZERO,
                o.state == State.PLUGGED ? o.supply : -1,
                holder == null ? -1 : holder.getId(),
                (float) c.reach);
        ent.setOtherStrip(strip == null ? -1 : strip.getId());
    }

    // ---- plugged ends and strand ownership ---------------------------------------------------

    /** Is a cord end plugged into this outlet — a strip tail's strip end doesn't count. */
    public boolean isAnchor(BlockPos pos, int supply) {
        for (Cord c : cords.values()) {
            for (End e : c.ends) {
                // supply & ~1 clears the low bit, so either node of a pair matches an end recorded
                // under the even id. For example, 3 matches an end stored as 2. A strip tail's end
                // 0 is the strip side and is never an anchor.
                if (e.state == State.PLUGGED && e.supply == (supply & ~1) && e.pos.equals(pos)
                        && !(c.kind == Kind.STRIP && e == c.ends[0])) return true;
            }
        }
        return false;
    }

    /** {@link #isAnchor} for any outlet of the block. */
    public boolean hasAnchor(BlockPos pos) {
        for (Cord c : cords.values()) {
            for (End e : c.ends) {
                if (e.state == State.PLUGGED && e.pos.equals(pos)
                        && !(c.kind == Kind.STRIP && e == c.ends[0])) return true;
            }
        }
        return false;
    }

    /** The tail of a power strip block at {@code strip}, if it has a loose one. */
    @Nullable
    private Cord stripCord(BlockPos strip) {
        for (Cord c : cords.values()) {
            if (c.kind == Kind.STRIP && c.ends[0].state == State.PLUGGED && c.ends[0].pos.equals(strip)) {
                return c;
            }
        }
        return null;
    }

    /** Truly free: nothing plugged in, and nothing resting in it. */
    public boolean free(BlockPos pos, int supply) {
        // Both nodes of the pair must be free of connections, and no cord end may rest in the
        // outlet.
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        return sd.getConnections(new InWorldNode(supply, pos)).isEmpty()
                && sd.getConnections(new InWorldNode(supply + 1, pos)).isEmpty()
                && !isAnchor(pos, supply);
    }

    /** The supply strand of a cord laid at this outlet, if any. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static InWorldNodeConnection cordAt(ServerLevel level, BlockPos pos, int supply) {
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        // Looks at both nodes of the pair and always returns the supply strand, whichever one was
        // found.
        for (int id : new int[] {supply, supply + 1}) {
            for (InWorldNodeConnection c : (List<InWorldNodeConnection>) (List) sd.getConnections(new InWorldNode(id, pos))) {
                WireData d = sd.getConnectionData(c);
                if (d == null || !CordPair.isCord(d.wireType())) continue;
                return CordPair.isReturn(c) ? CordPair.sibling(c) : c;
            }
        }
        return null;
    }

    /** The far end of a strand, seen from the side we came in on. */
    private static InWorldNode far(InWorldNodeConnection c, BlockPos pos, int supply) {
        // Matches on the masked id, so coming in on either node of the pair gives the same far
        // node.
        return c.node1().sourcePos().equals(pos) && (c.node1().id() & ~1) == supply ? c.node2() : c.node1();
    }

    /** Take out both strands of a cord without drops. */
    private void removePair(InWorldNodeConnection supplyStrand) {
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        InWorldNodeConnection ret = CordPair.sibling(supplyStrand);
        if (sd.getConnectionData(ret) != null) sd.removeConnectionNoDrops(ret);
        if (sd.getConnectionData(supplyStrand) != null) sd.removeConnectionNoDrops(supplyStrand);
    }

    /** Clear the plug shown in a socket. */
    private void plugOut(BlockPos pos) {
        if (!level.isLoaded(pos)) return;
        BlockState st = level.getBlockState(pos);
        if (!(st.getBlock() instanceof SocketBlock) || st.getValue(SocketBlock.PLUG) == SocketBlock.Plug.NONE) return;
        // Keep it while a cord, a cord end or a reel still uses the socket.
        if (cordAt(level, pos, SocketBlock.CORD_POSITIVE) != null || isAnchor(pos, SocketBlock.CORD_POSITIVE)
                || CableReelBlockEntity.pluggedInto(level, pos) != null) return;
        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(pos, st.setValue(SocketBlock.PLUG, SocketBlock.Plug.NONE), Block.UPDATE_ALL);
    }

    // ---- feedback ----------------------------------------------------------------------------

    private static void message(ServerPlayer p, String key, Object... args) {
        p.displayClientMessage(Component.translatable(key, args), true);
    }

    private static void deny(ServerPlayer p, String key, Object... args) {
        p.displayClientMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED), true);
        AllSoundEvents.DENY.playOnServer(p.level(), p.blockPosition());
    }

    private void click(Vec3 at) {
        AllSoundEvents.WRENCH_REMOVE.playOnServer(level, BlockPos.containing(at));
    }

    private long newGrab() {
        long grab;
        // Zero is rejected so that a missing Grab, read as 0, never matches; see End.grab.
        do {
            grab = level.random.nextLong();
        } while (grab == 0);
        return grab;
    }

    // ---- the loose cord item -----------------------------------------------------------------

    public static boolean isLooseCord(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.contains("LooseCord");
    }

    @Nullable
    private static CompoundTag tag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Returns a copy, so changes to the tag do not reach the stack.
        return data == null || !data.contains("LooseCord") ? null : data.copyTag();
    }

    /**
     * The item that shows one end of a cord being carried — the reel's plug model, with what it
     * needs to know about the other end.
     */
    private ItemStack heldStack(Cord c, int end) {
        ItemStack stack = ReelPlugItem.look(true);
        CompoundTag t = new CompoundTag();
        t.putBoolean("Cord", true);
        t.putUUID("LooseCord", c.id);
        t.putInt("End", end);
        t.putLong("Grab", c.ends[end].grab);
        t.putDouble("Reach", c.reach);
        End o = c.ends[1 - end];
        t.putLong("OtherPos", o.pos.asLong());
        // -1 means the other end is not in an outlet.
        t.putInt("OtherSupply", o.state == State.PLUGGED ? o.supply : -1);
        if (o.state == State.STRIP && o.who != null) t.putUUID("OtherStrip", o.who);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        return stack;
    }

    /**
     * The cord this held item belongs to, if the record still vouches for it — by holder and
     * grab, so a stale copy does not count.
     */
    @Nullable
    private Cord heldCord(ItemStack stack, Player player) {
        CompoundTag t = tag(stack);
        if (t == null || !t.hasUUID("LooseCord")) return null;
        Cord c = cords.get(t.getUUID("LooseCord"));
        int end = t.getInt("End");
        // Rejects an End outside 0 or 1 before it is used as an array index.
        if (c == null || end < 0 || end > 1) return null;
        End e = c.ends[end];
        return e.state == State.HELD && player.getUUID().equals(e.who)
                && e.grab == t.getLong("Grab") ? c : null;
    }

    private static int heldEnd(ItemStack stack) {
        CompoundTag t = tag(stack);
        return t == null ? 0 : t.getInt("End");
    }

    private void giveEnd(Cord c, int end, ServerPlayer p) {
        End e = new End();
        e.state = State.HELD;
        e.who = p.getUUID();
        e.grab = newGrab();
        e.pos = p.blockPosition();
        c.ends[end] = e;
        p.setItemInHand(InteractionHand.MAIN_HAND, heldStack(c, end));
        setDirty();
    }

    /** Drop one end onto the ground, here or as it was thrown. */
    private void lay(Cord c, int end, Vec3 at, Vec3 motion) {
        End o = c.ends[1 - end];
        // Keep the dropped end within reach of the other end, when that end's position is known.
        Vec3 anchor = o.state == State.LYING && entity(o.who) == null ? null : where(o);
        Vec3 pos = anchor == null
                ? at
                : anchor.add(at.subtract(anchor).scale(ReelMath.reachScale(at.distanceTo(anchor), c.reach)));
        CableEndEntity ent = new CableEndEntity(level, c.id, end, (float) c.reach, pos, motion);
        End e = new End();
        e.state = State.LYING;
        e.pos = BlockPos.containing(pos);
        c.ends[end] = e;
        // If the entity is not added, who stays null. check() later finds no entity once the
        // chunk's entities are loaded, and cuts or stows the cord.
        if (level.addFreshEntity(ent)) {
            e.who = ent.getUUID();
        }
        refresh(c);
        setDirty();
    }

    /** Bring both ends into agreement with the record. */
    private void refresh(Cord c) {
        for (int i = 0; i < 2; i++) {
            End e = c.ends[i];
            End o = c.ends[1 - i];
            if (e.state == State.LYING) {
                CableEndEntity ent = entity(e.who);
                if (ent != null) linkEnd(ent, c, o);
            } else if (e.state == State.HELD) {
                ServerPlayer p = player(e.who);
                // The item is replaced only if the player still holds this cord's matching end, so
                // a stale or different item is left alone.
                if (p != null && heldCord(p.getMainHandItem(), p) == c && heldEnd(p.getMainHandItem()) == i) {
                    p.setItemInHand(InteractionHand.MAIN_HAND, heldStack(c, i));
                }
            }
        }
    }

    /** Wherever this end is, remove its item or entity — a held item is found by its grab. */
    private void takeAway(End e) {
        if (e.state == State.HELD) {
            ServerPlayer p = player(e.who);
            if (p != null) {
                // Every stack carrying this grab is cleared, not just the main hand, so copies
                // moved elsewhere go too.
                for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                    ItemStack s = p.getInventory().getItem(i);
                    CompoundTag t = tag(s);
                    if (t != null && t.getLong("Grab") == e.grab) {
                        p.getInventory().setItem(i, ItemStack.EMPTY);
                    }
                }
            }
        } else if (e.state == State.LYING) {
            CableEndEntity ent = entity(e.who);
            // The mark must be set before discard, so entityGone ignores this removal whenever the
            // hook runs.
            if (e.who != null) quiet.add(e.who);
            if (ent != null) ent.discard();
        }
    }

    // ---- plugging things in ------------------------------------------------------------------

    /**
     * A player uses an outlet: unplug a strip or a reel, or take out a cord end plugged there.
     *
     * @return {@code true} when this click is done with.
     */
    public boolean useOutlet(ServerLevel sl, BlockPos pos, int supply, ServerPlayer p) {
        // Only the main outlet (supply 2) can hold a strip.
        Strip strip = supply == SocketBlock.CORD_POSITIVE ? stripAt(pos) : null;
        if (strip != null) {
            Vec3 at = plugWorld(sl, pos, supply);
            // An empty hand takes the strip's tail; otherwise it drops here.
            detachStrip(strip, p.getMainHandItem().isEmpty() ? p : null, false);
            click(at);
            message(p, "voltworks.power_strip.unplugged");
            return true;
        }
        CableReelBlockEntity reel = CableReelBlockEntity.pluggedInto(sl, pos, supply);
        if (reel != null) {
            reel.unplugByPlayer(p);
            return true;
        }
        // A loose cord's plugged end.
        Vec3 at = plugWorld(sl, pos, supply);
        for (Cord c : new ArrayList<>(cords.values())) {
            for (int i = 0; i < 2; i++) {
                End e = c.ends[i];
                if (e.state != State.PLUGGED || !e.pos.equals(pos) || e.supply != supply) continue;
                // A strip tail's end 0 is the strip side and cannot be taken from an outlet.
                if (c.kind == Kind.STRIP && i == 0) continue;
                free(c, i, p, at);
                plugOut(pos);
                click(at);
                message(p, "voltworks.cord.carried");
                return true;
            }
        }
        InWorldNodeConnection strand = cordAt(sl, pos, supply);
        if (strand == null) return false;
        Cord c = unlay(strand, pos, supply);
        // unlay puts end 1 at this outlet, so end 1 is the one freed.
        free(c, 1, p, at);
        plugOut(pos);
        click(at);
        message(p, c.kind == Kind.STRIP ? "voltworks.power_strip.unplugged" : "voltworks.cord.end_unplugged");
        return true;
    }

    /** Set an end free: into an empty hand if there is one, onto the floor otherwise. */
    private void free(Cord c, int i, @Nullable ServerPlayer p, Vec3 at) {
        // Goes to the hand only if the hand is empty and the other end is not already held.
        if (p != null && p.getMainHandItem().isEmpty() && c.ends[1 - i].state != State.HELD) {
            giveEnd(c, i, p);
        } else lay(c, i, at, Vec3.ZERO);
        refresh(c);
    }

    /** Take a strand out of the network and keep it as a cord plugged at both ends. */
    private Cord unlay(InWorldNodeConnection strand, BlockPos pos, int supply) {
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        WireData data = sd.getConnectionData(strand);
        InWorldNode other = far(strand, pos, supply);
        // Removed here and handed to CordReach.reachOf, so a cord that is unplugged and replugged
        // keeps its remembered reach rather than its laid length.
        Double remembered = reaches.remove(key(strand.node1(), strand.node2()));
        double laid = data == null ? 1.0 : data.length;
        removePair(strand);

        Cord c = new Cord(UUID.randomUUID());
        BlockState os = level.isLoaded(other.sourcePos()) ? level.getBlockState(other.sourcePos()) : null;
        if (os != null && Outlets.isStripInput(os, other.id())) {
            // A strip's tail keeps the fixed tether reach.
            c.kind = Kind.STRIP;
            c.reach = StripGeometry.CORD_LENGTH;
        } else {
            c.kind = Kind.CORD;
            c.reach = CordReach.reachOf(remembered, laid);
        }
        // ends[1] is always the outlet the player used (pos), and ends[0] is the far side with its
        // low bit cleared. Callers free or lay end 1.
        c.ends[0] = End.plugged(other.sourcePos(), other.id() & ~1);
        c.ends[1] = End.plugged(pos, supply);
        cords.put(c.id, c);
        setDirty();
        return c;
    }

    /**
     * Plug the held end into whatever was right clicked.
     *
     * @return {@code true} when the click is done with, {@code false} when it was refused.
     */
    public boolean plugHeld(ServerPlayer p, ItemStack stack, BlockPos pos, Vec3 click) {
        Cord c = heldCord(stack, p);
        if (c == null) return true;
        int end = heldEnd(stack);
        // A tail whose end 0 is no longer on a strip cannot be plugged anywhere, so it is only
        // stowed.
        if (c.kind == Kind.STRIP && c.ends[0].state != State.STRIP) {
            // A strip's tail no longer attached to a strip can only be stowed.
            stow(c);
            message(p, "voltworks.power_strip.stowed");
            return true;
        }
        BlockState state = level.getBlockState(pos);
        // A negative value means the click hit no outlet.
        int supply = Outlets.pick(level, pos, click);
        if (supply < 0) {
            deny(p, "voltworks.cord.needs_outlet");
            return false;
        }
        // A strip's tail plugs the strip itself into the socket.
        if (c.kind == Kind.STRIP) {
            // For a strip's tail, ends[0].who is the strip's id.
            Strip strip = strips.get(c.ends[0].who);
            if (strip == null) {
                stow(c);
                return true;
            }
            return attachStrip(p, c, strip, pos);
        }
        return plugInto(p, c, end, pos, supply);
    }

    /** Plug the held end into an outlet; lays the cord when the other end is plugged too. */
    private boolean plugInto(ServerPlayer p, Cord c, int end, BlockPos pos, int supply) {
        End o = c.ends[1 - end];
        BlockState state = level.getBlockState(pos);
        // The outlet the other end is already in: that end comes out and drops instead.
        if (o.state == State.PLUGGED && o.pos.equals(pos) && o.supply == supply) {
            // Using the outlet the other end is in pulls that end out. The click returns false
            // because nothing was plugged.
            lay(c, 1 - end, plugWorld(level, pos, supply), Vec3.ZERO);
            plugOut(pos);
            click(plugWorld(level, pos, supply));
            message(p, "voltworks.cord.carried");
            return false;
        }
        if (!free(pos, supply)) {
            deny(p, "voltworks.cord.outlet_busy");
            return false;
        }
        if (state.getBlock() instanceof ElectricalDeviceBlock<?> b) {
            b.ensureNodesExist(level, pos, state);
        }

        Vec3 here = plugWorld(level, pos, supply);
        if (o.state == State.PLUGGED) {
            Vec3 there = plugWorld(level, o.pos, o.supply);
            double d = WallSpace.distance(level, here, there);
            if (!CordReach.fits(d, c.reach)) {
                deny(p, "voltworks.cord.too_far",
                        CableReelBlockEntity.fmt(c.reach), CableReelBlockEntity.fmt(d));
                return false;
            }

            InWorldNode a0 = new InWorldNode(o.supply, o.pos);
            // The return strand joins the odd node of each pair: a0 + 1 to supply + 1.
            InWorldNode a1 = new InWorldNode(a0.id() + 1, a0.sourcePos());
            InWorldNode b0 = new InWorldNode(supply, pos);
            InWorldNode b1 = new InWorldNode(supply + 1, pos);
            BlockState ost = level.getBlockState(o.pos);
            if (ost.getBlock() instanceof ElectricalDeviceBlock<?> ob) ob.ensureNodesExist(level, o.pos, ost);

            double len = CordReach.laidLength(d, c.reach);
            InfrastructureSavedData sd = InfrastructureSavedData.load(level);
            // The cord leaves the record because it is now two laid strands. The reach stored
            // under key(a0, b0) is what unlay gets back when it is taken out again.
            cords.remove(c.id);
            sd.connect(a0, b0, WireData.ofLength(type(), len));
            sd.connect(a1, b1, WireData.ofLength(type(), len));
            reaches.put(key(a0, b0), c.reach);
            SocketPlugs.plugCord(level, a0, b0, null);

            setDirty();
            click(here);
            message(p, "voltworks.cord.plugged", CableReelBlockEntity.fmt(c.reach));
            return true;
        }
        c.ends[end] = End.plugged(pos, supply);
        // If the other end is also held, it is laid near the player, so the cord is left with no
        // held end.
        if (o.state == State.HELD) lay(c, 1 - end, p.position().add(0, 0.5, 0), Vec3.ZERO);
        // Show the plug turned towards the other end; strip nodes get none.
        Vec3 otherAt = where(c.ends[1 - end]);
        // Strip nodes get no visible plug. If the other end's position is unknown, the plug turns
        // towards the player.
        if (!StripGeometry.isStripNode(supply)) SocketPlugs.plugTowards(level, pos, otherAt != null ? otherAt : p.position());
        refresh(c);
        setDirty();
        click(here);
        message(p, "voltworks.cord.end_plugged");
        return true;
    }

    /**
     * Sneak-use with a held end: a strip's tail is stowed, a cord end is dropped at the player's feet.
     */
    public void sneakHeld(ServerPlayer p, ItemStack stack) {
        Cord c = heldCord(stack, p);
        if (c == null) {
            // A held item the record no longer vouches for is removed.
            stack.setCount(0);
            return;
        }
        if (c.kind == Kind.STRIP) {
            stow(c);
            message(p, "voltworks.power_strip.stowed");
        } else {
            int end = heldEnd(stack);
            stack.setCount(0);
            lay(c, end, p.position().add(0, 0.5, 0), Vec3.ZERO);
        }
        level.playSound(null, p.blockPosition(), SoundEvents.FISHING_BOBBER_RETRIEVE,
                SoundSource.PLAYERS, 0.6f, 1.2f);
    }

    /**
     * A held end's tick: dropped when no longer selected, and slips out of the hand when
     * stretched too far from a plugged other end.
     */
    public void heldTick(ItemStack stack, ServerPlayer p, boolean selected) {
        Cord c = heldCord(stack, p);
        if (c == null) {
            stack.setCount(0);
            return;
        }
        int end = heldEnd(stack);
        // The check is by identity. The end stays only while this exact stack is the main-hand
        // item.
        if (!selected || p.getMainHandItem() != stack) {
            // No longer in the main hand: it drops where the player is.
            stack.setCount(0);
            lay(c, end, p.position().add(0, 0.5, 0), Vec3.ZERO);
            return;
        }
        End o = c.ends[1 - end];
        if (o.state != State.PLUGGED) return;
        // Distance is checked every 10 ticks, and only against a plugged other end.
        if (level.getGameTime() % 10 != 0) return;

        Vec3 there = where(o);
        if (there == null) return;
        double d = WallSpace.distance(level, there, p.position().add(0, 1, 0));
        if (CordReach.snaps(d, c.reach, true)) {
            stack.setCount(0);
            lay(c, end, p.position().add(0, 1, 0), Vec3.ZERO);
            level.playSound(null, p.blockPosition(), SoundEvents.LEASH_KNOT_BREAK, SoundSource.PLAYERS, 0.8f, 1.2f);
            deny(p, "voltworks.cord.slipped");
            return;
        }
        // Between the reach and the point where CordReach.snaps returns true, the player is warned
        // at each check.
        if (d > c.reach) {
            deny(p, "voltworks.cord.too_far", CableReelBlockEntity.fmt(c.reach), CableReelBlockEntity.fmt(d));
        }
    }

    /** This end was thrown, not dropped: it lands where the item lands, not here. */
    public void thrown(ItemStack stack, ItemEntity item) {
        CompoundTag t = tag(stack);
        if (t == null || !t.hasUUID("LooseCord")) return;
        Cord c = cords.get(t.getUUID("LooseCord"));
        int end = t.getInt("End");
        if (c == null || end < 0 || end > 1
                || c.ends[end].state != State.HELD || c.ends[end].grab != t.getLong("Grab")) return;
        lay(c, end, item.position(), item.getDeltaMovement());
    }

    // ---- ticks -------------------------------------------------------------------------------

    /**
     * A lying end ticking. Keeps its block on the record and its link to the other end current.
     *
     * @return {@code false} if the entity no longer stands for a lying end of a known cord.
     */
    public boolean entityTick(CableEndEntity ent) {
        Cord c = cords.get(ent.cordId());
        int end = ent.end();
        // The entity must be the one recorded for a lying end. Any other entity, such as a stale
        // copy, is told it is no longer valid.
        if (c == null || end < 0 || end > 1 || c.ends[end].state != State.LYING
                || !ent.getUUID().equals(c.ends[end].who)) {
            return false;
        }
        if (ent.tickCount % CHECK_TICKS == 0) {
            BlockPos at = ent.blockPosition();
            if (!at.equals(c.ends[end].pos)) {
                c.ends[end].pos = at;
                setDirty();
            }
            linkEnd(ent, c, c.ends[1 - end]);
        }
        return true;
    }

    /** Someone goes to pick this end up. */
    public void pickUp(ServerPlayer p, CableEndEntity ent) {
        Cord c = cords.get(ent.cordId());
        int end = ent.end();
        // An entity that does not match the record is removed rather than picked up.
        if (c == null || end < 0 || end > 1 || c.ends[end].state != State.LYING
                || !ent.getUUID().equals(c.ends[end].who)) {
            ent.discard();
            return;
        }
        if (!p.getMainHandItem().isEmpty()) {
            deny(p, "voltworks.cable_reel.hands_full");
            return;
        }
        // Only one end of a cord may be held at a time.
        if (c.ends[1 - end].state == State.HELD) {
            // Only one end can be held at a time.
            deny(p, "voltworks.cord.other_end_held");
            return;
        }
        quiet.add(ent.getUUID());
        ent.discard();
        level.playSound(null, ent.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.6f, 0.8f);
        giveEnd(c, end, p);
        refresh(c);
    }

    /** A lying end's entity was removed without this class asking for it: the cord goes with it. */
    public void entityGone(CableEndEntity ent) {
        // The mark is used up here, so only one removal is ignored per mark.
        if (quiet.remove(ent.getUUID())) return;
        Cord c = cords.get(ent.cordId());
        int end = ent.end();
        if (c == null || end < 0 || end > 1 || !ent.getUUID().equals(c.ends[end].who)) return;
        // A strip's tail is stowed rather than cut.
        if (c.kind == Kind.STRIP) stow(c);
        else cut(c);
    }

    /** Remove the cord along with both its ends. */
    public void cut(Cord c) {
        cords.remove(c.id);
        for (End e : c.ends) {
            takeAway(e);
            // Clears the visible plug of a plugged end. plugOut keeps it if something else still
            // uses the socket.
            if (e.state == State.PLUGGED) plugOut(e.pos);
        }
        setDirty();
    }

    /** Cutters on a lying end cut the whole cord, or stow a strip's tail. */
    public void cutEntity(ServerPlayer p, CableEndEntity ent) {
        Cord c = cords.get(ent.cordId());
        if (c == null) {
            ent.discard();
            return;
        }
        if (c.kind == Kind.STRIP) stow(c);
        else cut(c);
        AllSoundEvents.WRENCH_REMOVE.playOnServer(level, ent.blockPosition());
        message(p, c.kind == Kind.STRIP ? "voltworks.power_strip.stowed" : "voltworks.cord.cut");
    }

    /**
     * Drop the cord from the record and take away its free end; end 0 is left alone.
     */
    private void stow(Cord c) {
        cords.remove(c.id);
        // Starts at 1, so end 0 is left alone. For a strip's tail, end 0 is the strip side.
        for (int i = 1; i < 2; i++) {
            End e = c.ends[i];
            takeAway(e);
            if (e.state == State.PLUGGED) plugOut(e.pos);
        }
        setDirty();
    }

    /**
     * Cutters on an outlet: stow a strip, unplug a reel, or cut the cord plugged there.
     */
    public boolean cutAt(ServerLevel sl, BlockPos pos, int supply, ServerPlayer p) {
        Vec3 at = plugWorld(sl, pos, supply);

        // Only the main outlet (supply 2) can hold a strip.
        Strip strip = supply == SocketBlock.CORD_POSITIVE ? stripAt(pos) : null;
        if (strip != null) {
            detachStrip(strip, null, true);
            click(at);
            message(p, "voltworks.power_strip.stowed");
            return true;
        }
        CableReelBlockEntity reel = CableReelBlockEntity.pluggedInto(sl, pos, supply);
        if (reel != null) {
            reel.unplugByPlayer(p);
            return true;
        }
        // Runs over a copy because cut and stow remove from cords.
        for (Cord c : new ArrayList<>(cords.values())) {
            for (int i = 0; i < 2; i++) {
                End e = c.ends[i];
                if (e.state != State.PLUGGED || !e.pos.equals(pos) || e.supply != supply) continue;
                // The strip side of a tail is skipped; only its free end counts.
                if (c.kind == Kind.STRIP && i == 0) continue;
                if (c.kind == Kind.STRIP) stow(c);
                else cut(c);
                click(at);
                message(p, c.kind == Kind.STRIP ? "voltworks.power_strip.stowed" : "voltworks.cord.cut");
                return true;
            }
        }
        InWorldNodeConnection strand = cordAt(sl, pos, supply);
        if (strand == null) return false;
        cutLaid(strand);
        click(at);
        message(p, "voltworks.cord.cut");
        return true;
    }

    /** Cut a laid cord out of the network; a strip's own strand unplugs the strip instead. */
    public void cutLaid(InWorldNodeConnection strand) {
        // Either strand of the pair is normalised to the supply strand, so both strands are
        // removed together.
        InWorldNodeConnection supply = CordPair.isReturn(strand) ? CordPair.sibling(strand) : strand;
        for (InWorldNode n : new InWorldNode[] {supply.node1(), supply.node2()}) {
            // If either node is a strip input with a strip on it, the whole strip is unplugged
            // instead.
            Strip strip = StripGeometry.isInput(n.id()) ? stripAt(n.sourcePos()) : null;
            if (strip != null) {
                detachStrip(strip, null, true);
                return;
            }
        }
        reaches.remove(key(supply.node1(), supply.node2()));
        removePair(supply);
        plugOut(supply.node1().sourcePos());
        plugOut(supply.node2().sourcePos());
        setDirty();
    }

    /** A block is going away: unplug whatever is in it and drop the ends there. */
    public void blockBroken(ServerLevel sl, BlockPos pos) {
        BlockState st = sl.getBlockState(pos);
        Strip strip = stripAt(pos);
        if (strip != null) detachStrip(strip, null, false);
        // An older power strip block takes its own tail and input strand with it, and the plug at
        // the far socket is cleared.
        if (st.getBlock() instanceof PowerStripBlock) {
            Cord own = stripCord(pos);
            if (own != null) stow(own);
            InWorldNodeConnection laid = cordAt(sl, pos, PowerStripBlock.INPUT);
            if (laid != null) {
                InWorldNode other = far(laid, pos, PowerStripBlock.INPUT);
                reaches.remove(key(laid.node1(), laid.node2()));
                removePair(laid);
                plugOut(other.sourcePos());
            }
        }

        for (int supply : Outlets.of(st)) {
            Vec3 at = plugWorld(sl, pos, supply);
            for (Cord c : new ArrayList<>(cords.values())) {
                for (int i = 0; i < 2; i++) {
                    End e = c.ends[i];
                    if (e.state == State.PLUGGED && e.pos.equals(pos) && e.supply == supply) {
                        // The strip side of a tail is skipped.
                        if (c.kind == Kind.STRIP && i == 0) continue;
                        lay(c, i, at, Vec3.ZERO);
                    }
                }
            }
            // A reel's plug is the reel's business.
            if (CableReelBlockEntity.pluggedInto(sl, pos, supply) != null) continue;
            InWorldNodeConnection strand = cordAt(sl, pos, supply);
            if (strand == null) continue;
            Cord c = unlay(strand, pos, supply);
            // unlay puts end 1 at this outlet, so end 1 is laid at the broken block.
            lay(c, 1, at, Vec3.ZERO);
        }
        setDirty();
    }

    // ---- power strips ------------------------------------------------------------------------

    /** Does this strand run to a power strip's input? */
    public static boolean isStripStrand(ServerLevel sl, InWorldNodeConnection c) {
        for (InWorldNode n : new InWorldNode[] {c.node1(), c.node2()}) {
            // A strand counts if either node is a strip input, on a linked strip entity or on an
            // older power strip block.
            if (StripGeometry.isInput(n.id()) && StripLinks.linked(sl, n.sourcePos())) return true;
            if (sl.isLoaded(n.sourcePos())
                    && Outlets.isStripInput(sl.getBlockState(n.sourcePos()), n.id())) return true;
        }
        return false;
    }

    /** Start tracking a strip entity, unplugged. */
    public void addStrip(PowerStripEntity e) {
        Strip strip = new Strip(e.getUUID());
        strip.at = e.position();
        strip.yaw = e.yaw();
        strips.put(strip.id, strip);
        setDirty();
    }

    private Strip strip(PowerStripEntity e) {
        Strip strip = strips.get(e.getUUID());
        if (strip == null) {
            addStrip(e);
            strip = strips.get(e.getUUID());
        }
        return strip;
    }

    /** Is this strip plugged into a socket? */
    public boolean plugged(PowerStripEntity e) {
        Strip strip = strips.get(e.getUUID());
        return strip != null && strip.socket != null;
    }

    /**
     * Plug a strip into a socket's main outlet, laying its input strands within the tether reach.
     */
    public boolean attachStrip(@Nullable ServerPlayer p, @Nullable Cord c, Strip strip, BlockPos socket) {
        BlockState st = level.getBlockState(socket);
        // A strip already plugged in, or a target that is not a socket, is refused.
        if (strip.socket != null || !(st.getBlock() instanceof SocketBlock)) {
            if (p != null) deny(p, "voltworks.cord.needs_outlet");
            return false;
        }
        if (!free(socket, SocketBlock.CORD_POSITIVE) || stripAt(socket) != null
                || CableReelBlockEntity.pluggedInto(level, socket) != null) {
            if (p != null) deny(p, "voltworks.cord.outlet_busy");
            return false;
        }
        Vec3 from = strip.input();
        Vec3 here = plugWorld(level, socket, SocketBlock.CORD_POSITIVE);
        double d = from.distanceTo(here);
        // The tether reach is fixed at 8.0 and measured in a straight line from the strip's input
        // node.
        if (!CordReach.fits(d, StripGeometry.CORD_LENGTH)) {
            if (p != null) deny(p, "voltworks.cord.too_far",
                    CableReelBlockEntity.fmt(StripGeometry.CORD_LENGTH), CableReelBlockEntity.fmt(d));
            return false;
        }
        // The tail that carried the plug is now laid.
        if (c != null) cords.remove(c.id);

        ((ElectricalDeviceBlock<?>) st.getBlock()).ensureNodesExist(level, socket, st);
        strip.socket = socket.immutable();
        StripLinks.put(level, strip.socket, strip.link);
        // Nodes 2 and 3 are the socket's main outlet. Nodes 4 and 5 are the strip's input, which
        // follows the strip through the link registered above.
        InWorldNode a0 = new InWorldNode(SocketBlock.CORD_POSITIVE, socket);
        InWorldNode a1 = new InWorldNode(SocketBlock.CORD_NEGATIVE, socket);
        InWorldNode b0 = new InWorldNode(StripGeometry.INPUT, socket);
        InWorldNode b1 = new InWorldNode(StripGeometry.INPUT + 1, socket);
        double len = CordReach.laidLength(d, StripGeometry.CORD_LENGTH);
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        sd.connect(a0, b0, WireData.ofLength(type(), len));
        sd.connect(a1, b1, WireData.ofLength(type(), len));
        reaches.put(key(a0, b0), StripGeometry.CORD_LENGTH);
        SocketPlugs.plugTowards(level, socket, from);

        PowerStripEntity e = stripEntity(strip.id);
        if (e != null) e.setSocket(strip.socket);
        setDirty();
        click(here);
        if (p != null) message(p, "voltworks.power_strip.plugged_in", CableReelBlockEntity.fmt(StripGeometry.CORD_LENGTH));
        return true;
    }

    /** Drop everything plugged into one of a strip's outlets. */
    private void dropOutlet(BlockPos socket, int supply) {
        CableReelBlockEntity reel = CableReelBlockEntity.pluggedInto(level, socket, supply);
        if (reel != null) reel.dropPlug();
        Vec3 at = plugWorld(level, socket, supply);
        for (Cord c : new ArrayList<>(cords.values())) {
            for (int i = 0; i < 2; i++) {
                End e = c.ends[i];
                if (e.state == State.PLUGGED && e.pos.equals(socket) && e.supply == supply) {
                    lay(c, i, at, Vec3.ZERO);
                }
            }
        }
        InWorldNodeConnection strand = cordAt(level, socket, supply);
        if (strand != null) lay(unlay(strand, socket, supply), 1, at, Vec3.ZERO);
    }

    /** A new tail for the strip, its end 0 attached to the strip. */
    private Cord newStripCord(Strip strip) {
        Cord c = new Cord(UUID.randomUUID());
        c.kind = Kind.STRIP;
        c.reach = StripGeometry.CORD_LENGTH;
        c.ends[0] = End.strip(strip.id);
        cords.put(c.id, c);
        return c;
    }

    /**
     * Unplug a strip from its socket: whatever is plugged into its outlets drops, and its input
     * strands are removed.
     *
     * @param give     who gets the tail's plug in hand, or {@code null} to drop it at the socket.
     * @param stowHere no tail is left behind.
     */
    private void detachStrip(Strip strip, @Nullable ServerPlayer give, boolean stowHere) {
        BlockPos socket = strip.socket;
        if (socket == null) return;
        // Outlets are emptied first, while the strip is still linked to the socket and its input
        // strand is still laid.
        for (int supply : StripGeometry.OUTLETS) {
            dropOutlet(socket, supply);
        }
        Vec3 at = plugWorld(level, socket, SocketBlock.CORD_POSITIVE);
        // Node 4 is the strip's input, so this is the strand from the socket to the strip.
        InWorldNodeConnection own = cordAt(level, socket, StripGeometry.INPUT);
        if (own != null) {
            reaches.remove(key(own.node1(), own.node2()));
            removePair(own);
        }
        strip.socket = null;
        StripLinks.remove(level, socket, strip.link);
        PowerStripEntity e = stripEntity(strip.id);
        if (e != null) e.setSocket(null);
        plugOut(socket);

        // Unless stowing, a new tail is made with end 0 on the strip. End 1 goes to give's hand,
        // or onto the floor at the socket.
        if (!stowHere) {
            Cord c = newStripCord(strip);
            if (give != null) giveEnd(c, 1, give);
            else lay(c, 1, at, Vec3.ZERO);
            refresh(c);
        }
        setDirty();
    }

    /** The rest length of a strip outlet's strand, remembered like any other plugged cord. */
    private double outletReach(InWorldNodeConnection strand, @Nullable WireData data) {
        String k = key(strand.node1(), strand.node2());
        Double reach = reaches.get(k);
        if (reach != null) return reach;
        // The first length seen becomes the remembered reach, or 8.0 with no wire data. Later
        // calls return the stored value.
        double r = data == null ? 8.0 : data.length;
        reaches.put(k, r);
        setDirty();
        return r;
    }

    /**
     * Update the length of a strand at a linked strip's node from the current node distance.
     *
     * @return whether the strand belongs to a linked strip and its length was set.
     */
    public static boolean followStrip(ServerLevel sl, InfrastructureSavedData sd,
                                      InWorldNodeConnection connection, WireData data) {
        InWorldNode n = null;
        if (StripGeometry.isStripNode(connection.node1().id())) n = connection.node1();
        else if (StripGeometry.isStripNode(connection.node2().id())) n = connection.node2();
        if (n == null || !sl.isLoaded(n.sourcePos())
                || !(sl.getBlockState(n.sourcePos()).getBlock() instanceof SocketBlock)) return false;
        if (!StripLinks.linked(sl, n.sourcePos())) return false;
        Vec3 a = sd.getNodePosition(connection.node1());
        Vec3 b = sd.getNodePosition(connection.node2());
        if (a == null || b == null) return false;
        // The strip's input uses the tether reach; its outlets use their remembered reach.
        double reach = StripGeometry.isInput(n.id()) ? StripGeometry.CORD_LENGTH
                : get(sl).outletReach(connection, data);
        // Sets the length in place on the wire data passed in.
        data.length = StripGeometry.cordLength(a.distanceTo(b), reach);
        return true;
    }

    /** Check each cord plugged into the strip's outlets; one stretched too far comes out. */
    private void stretchOutlets(Strip strip) {
        BlockPos socket = strip.socket;
        if (socket == null) return;
        for (int supply : StripGeometry.OUTLETS) {
            InWorldNodeConnection strand = cordAt(level, socket, supply);
            if (strand == null) continue;
            // A reel handles its own strand.
            CableReelBlockEntity reel = CableReelBlockEntity.pluggedInto(level, socket, supply);
            if (reel != null) {
                reel.followStrip(strand, plugWorld(level, socket, supply));
                continue;
            }
            InWorldNode other = far(strand, socket, supply);
            Vec3 here = plugWorld(level, socket, supply);
            Vec3 there = plugWorld(level, other.sourcePos(), other.id());
            double d = WallSpace.distance(level, here, there);
            double reach = outletReach(strand, InfrastructureSavedData.load(level).getConnectionData(strand));
            // Allows 1.0 block of slack past the reach before the cord comes out.
            if (d <= reach + STRETCH) continue;
            // The far end stays plugged, and end 1 drops at this strip outlet.
            Cord c = unlay(strand, socket, supply);
            lay(c, 1, here, Vec3.ZERO);
            level.playSound(null, BlockPos.containing(here), SoundEvents.LEASH_KNOT_BREAK,
                    SoundSource.BLOCKS, 0.6f, 1.3f);
        }
    }

    /**
     * A strip entity ticking: record where it is, unplug it if its socket is gone, and keep its
     * outlets' cords within reach.
     *
     * @return where the strip's tail runs to, or {@code null} if it has none.
     */
    @Nullable
    public Vec3 stripTick(PowerStripEntity e) {
        Strip strip = strip(e);
        // The small thresholds keep tiny floating-point changes from marking the data dirty every
        // tick.
        if (strip.at.distanceToSqr(e.position()) > 1e-8 || Math.abs(strip.yaw - e.yaw()) > 1e-6) {
            strip.at = e.position();
            strip.yaw = e.yaw();
            setDirty();
        }
        // The socket or the strip's input strand is gone.
        if (strip.socket != null && e.tickCount % 10 == 0 && level.isLoaded(strip.socket)
                && (!(level.getBlockState(strip.socket).getBlock() instanceof SocketBlock)
                        || cordAt(level, strip.socket, StripGeometry.INPUT) == null)) {
            detachStrip(strip, null, false);
        }
        if (strip.socket != null) stretchOutlets(strip);
        // Keeps the entity's own socket field in line with the record.
        if (!Objects.equals(e.socket(), strip.socket)) e.setSocket(strip.socket);
        if (strip.socket != null) {
            return plugWorld(level, strip.socket, SocketBlock.CORD_POSITIVE);
        }
        Cord c = stripCordOf(strip);
        return c == null ? null : where(c.ends[1]);
    }

    /** Forget a strip: unplug it, stow its tail, and optionally drop it as an item. */
    private void stripLost(Strip strip, boolean drop) {
        detachStrip(strip, null, true);
        Cord c = stripCordOf(strip);
        if (c != null) stow(c);
        strips.remove(strip.id);
        if (drop) dropStrip(strip.at);
        setDirty();
    }

    private void dropStrip(Vec3 at) {
        ItemEntity item = new ItemEntity(level, at.x, at.y + 0.1, at.z,
                new ItemStack(VoltworksItems.POWER_STRIP_ITEM.get()));
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    /**
     * A strip entity was removed; unless that was asked for here, the strip is forgotten.
     */
    public void stripGone(PowerStripEntity e, boolean drop) {
        if (quietStrips.remove(e.getUUID())) return;
        Strip strip = strips.get(e.getUUID());
        if (strip != null) stripLost(strip, drop);
    }

    /** Pick the strip up into the inventory, unplugging it first. */
    public void pickUpStrip(ServerPlayer p, PowerStripEntity e) {
        Strip strip = strip(e);
        stripLost(strip, false);
        // The mark is set before discard, so stripGone ignores this removal. stripLost has already
        // forgotten the strip.
        quietStrips.add(e.getUUID());
        e.discard();
        ItemStack stack = new ItemStack(VoltworksItems.POWER_STRIP_ITEM.get());
        // A full inventory drops the item at the player instead.
        if (!p.getInventory().add(stack)) p.drop(stack, false);
        level.playSound(null, e.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.6f, 0.8f);
    }

    /** A held cord end used on one of a strip's outlets. */
    public boolean plugHeldStrip(ServerPlayer p, ItemStack stack, PowerStripEntity e, int supply) {
        Cord c = heldCord(stack, p);
        if (c == null) return true;
        Strip strip = strip(e);
        // The strip's own tail, used on the same strip, is stowed back.
        if (c.kind == Kind.STRIP && c.ends[0].state == State.STRIP && strip.id.equals(c.ends[0].who)) {
            // The strip's own tail goes back in.
            stow(c);
            level.playSound(null, e.blockPosition(), SoundEvents.FISHING_BOBBER_RETRIEVE,
                    SoundSource.BLOCKS, 0.8f, 1.2f);
            message(p, "voltworks.power_strip.stowed");
            return true;
        }
        if (c.kind == Kind.STRIP) {
            // Strips can't be chained.
            deny(p, "voltworks.power_strip.no_chain");
            return false;
        }
        if (strip.socket == null) {
            deny(p, "voltworks.power_strip.no_power");
            return false;
        }
        return plugInto(p, c, heldEnd(stack), strip.socket, supply);
    }

    /** A cable reel's plug used on one of a strip's outlets. */
    public boolean plugReelStrip(ServerPlayer p, ItemStack stack, PowerStripEntity e, int supply) {
        CableReelBlockEntity reel = ReelPlugItem.reel(level, stack);
        if (reel == null) return true;
        Strip strip = strip(e);
        if (strip.socket == null) {
            deny(p, "voltworks.power_strip.no_power");
            return false;
        }
        if (!free(strip.socket, supply)) {
            deny(p, "voltworks.cord.outlet_busy");
            return false;
        }
        return reel.connectStrip(p, strip.socket, supply);
    }

    /**
     * Use or cut on one of a strip's outlets: cutters go to {@link #cutAt}, anything else to
     * {@link #useOutlet}.
     *
     * @return {@code false} when there is nothing in the outlet to act on.
     */
    public boolean useStripOutlet(ServerPlayer p, PowerStripEntity e, int supply, boolean cutters) {
        Strip strip = strip(e);
        if (strip.socket == null || supply < 0) return false;
        // An outlet with no laid cord and no cord end plugged in has nothing to act on.
        if (cordAt(level, strip.socket, supply) == null && !isAnchor(strip.socket, supply)) {
            return false;
        }
        return cutters ? cutAt(level, strip.socket, supply, p) : useOutlet(level, strip.socket, supply, p);
    }

    /** Sneak-use: unplug the strip and stow its tail. */
    public void stowStrip(ServerPlayer p, PowerStripEntity e) {
        Strip strip = strip(e);
        Cord c = stripCordOf(strip);
        // An unplugged strip with no tail has nothing to stow.
        if (strip.socket == null && c == null) return;
        detachStrip(strip, null, true);
        if (c != null) stow(c);
        level.playSound(null, e.blockPosition(), SoundEvents.FISHING_BOBBER_RETRIEVE,
                SoundSource.BLOCKS, 0.8f, 1.2f);
        message(p, "voltworks.power_strip.stowed");
    }

    /** With an empty hand, take the plug of an unplugged strip that has no tail out yet. */
    public boolean pullPlug(ServerPlayer p, PowerStripEntity e) {
        Strip strip = strip(e);
        // Refused if the strip is plugged in, already has a tail, or the player's hand is not
        // empty.
        if (strip.socket != null || stripCordOf(strip) != null || !p.getMainHandItem().isEmpty()) return false;
        Cord c = newStripCord(strip);
        giveEnd(c, 1, p);
        refresh(c);
        level.playSound(null, e.blockPosition(), SoundEvents.FISHING_BOBBER_THROW, SoundSource.BLOCKS, 0.7f, 1.1f);
        message(p, "voltworks.power_strip.grabbed", CableReelBlockEntity.fmt(c.reach));
        return true;
    }

    /** Track a newly placed strip and plug it into {@code socket} if one is given. */
    public void placeStrip(PowerStripEntity e, @Nullable BlockPos socket, @Nullable ServerPlayer p) {
        addStrip(e);
        // The strip is recorded first, so strips.get cannot be null here.
        if (socket != null) attachStrip(p, null, strips.get(e.getUUID()), socket);
    }

    // -------------------------------------------------------------------------------------------

    /**
     * A chunk was loaded. Queue any power strip blocks in it for conversion into entities.
     */
    public static void chunkLoaded(ServerLevel sl, ChunkAccess chunk) {
        Block block = VoltworksBlocks.POWER_STRIP.get();
        LevelChunkSection[] sections = chunk.getSections();
        List<BlockPos> found = new ArrayList<>();
        for (int i = 0; i < sections.length; i ++) {
            LevelChunkSection section = sections[i];
            if (section == null || section.hasOnlyAir()) continue;
            if (!section.maybeHas(st -> st.is(block))) continue;

            int y0 = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(i));
            for (int y = 0; y < 16; y ++) {
                for (int z = 0; z < 16; z ++) {
                    for (int x = 0; x < 16; x ++) {
                        if (section.getBlockState(x, y, z).is(block)) {
                            found.add(chunk.getPos().getBlockAt(x, y0 + y, z));
                        }
                    }
                }
            }
        }
        // The saved data is fetched only when something was found.
        if (!found.isEmpty()) get(sl).legacy.addAll(found);
    }

    /**
     * Convert the queued power strip blocks that are loaded into entities.
     */
    private void convertQueued() {
        if (legacy.isEmpty()) return;
        // Runs over a copy and removes each position first. An unloaded position is dropped from
        // the queue and is queued again only by a later chunk load.
        for (BlockPos pos : new ArrayList<>(legacy)) {
            legacy.remove(pos);
            if (!level.isLoaded(pos)) continue;
            convertLegacy(level, pos);
        }
    }

    /**
     * Replace a power strip block with a power strip entity, plugged into the same socket if the
     * block's strand ran to one.
     */
    public void convertLegacy(ServerLevel sl, BlockPos pos) {
        BlockState st = sl.getBlockState(pos);
        if (!(st.getBlock() instanceof PowerStripBlock)) return;
        BlockPos socket = null;
        // Find the socket the block's strand runs to, to plug the entity back in there.
        InWorldNodeConnection laid = cordAt(sl, pos, PowerStripBlock.INPUT);
        if (laid != null) {
            InWorldNode other = far(laid, pos, PowerStripBlock.INPUT);
            // Only a strand from the main outlet (node 2) of a socket plugs the new entity back
            // in.
            if (other.id() == SocketBlock.CORD_POSITIVE && sl.getBlockState(other.sourcePos()).getBlock() instanceof SocketBlock) {
                socket = other.sourcePos();
            }
        }
        // The socket is found before blockBroken, because blockBroken removes the laid strand.
        // blockBroken also needs the block state still in place, so it runs before removeBlock.
        blockBroken(sl, pos);
        sl.removeBlock(pos, false);
        // Entity height follows the block's face: floor 0, ceiling 0.75, and walls 0.375 above the
        // block's base.
        double y = switch (st.getValue(PowerStripBlock.FACE)) {
            case FLOOR -> pos.getY();
            case CEILING -> pos.getY() + 0.75;
            default -> pos.getY() + 0.375;
        };
        PowerStripEntity e = new PowerStripEntity(sl, new Vec3(pos.getX() + .5, y, pos.getZ() + .5), PowerStripBlock.yaw(st));
        if (!sl.addFreshEntity(e)) {
            // The entity could not be added: drop the strip as an item instead.
            dropStrip(Vec3.atCenterOf(pos));
            return;
        }

        Voltworks.LOGGER.info("[voltworks] power strip block at {} converted to an entity", pos);

        placeStrip(e, socket, null);
    }

    /**
     * Per-level tick: convert queued power strip blocks, and once a second check cords and strips.
     */
    public static void tick(ServerLevel sl) {
        LooseCords d = get(sl);
        d.convertQueued();
        // Runs once every CHECK_TICKS ticks, when game time modulo 20 is 7. convertQueued above
        // still runs every tick.
        if (sl.getGameTime() % CHECK_TICKS != CHECK_TICKS - 13) return;
        if (d.cords.isEmpty() && d.strips.isEmpty()) return;
        d.check();
    }

    /**
     * Reconcile every strip and cord with the world: strips whose entity is gone are dropped,
     * and ends whose outlet, holder or entity is gone come loose or are cut.
     */
    private void check() {
        for (Strip strip : new ArrayList<>(strips.values())) {
            // Skips strips removed earlier in this pass; the loop runs over a snapshot.
            if (!strips.containsKey(strip.id)) continue;
            // The entity is gone although its chunk's entities are loaded.
            if (stripEntity(strip.id) == null && level.areEntitiesLoaded(ChunkPos.asLong(BlockPos.containing(strip.at)))) {
                stripLost(strip, true);
            } else if (strip.socket != null && level.isLoaded(strip.socket)
                    && (!(level.getBlockState(strip.socket).getBlock() instanceof SocketBlock)
                    || cordAt(level, strip.socket, StripGeometry.INPUT) == null)) {
                // The socket or the strip's input strand is gone.
                detachStrip(strip, null, false);
            }
        }

        for (Cord c : new ArrayList<>(cords.values())) {
            // Skips entries removed earlier in this pass; the loop runs over a snapshot.
            if (!cords.containsKey(c.id)) continue;

            // A strip's tail whose strip is gone is stowed.
            if (c.kind == Kind.STRIP) {
                End s = c.ends[0];
                // A STRIP-state end is gone when its strip is no longer recorded. Otherwise end 0
                // is an older PLUGGED end on a power strip block, and it is gone when that block
                // is no longer there.
                boolean gone = s.state == State.STRIP ? (s.who == null || !strips.containsKey(s.who))
                        : level.isLoaded(s.pos) && !(level.getBlockState(s.pos).getBlock() instanceof PowerStripBlock);
                if (gone) {
                    stow(c);
                    continue;
                }
            }

            // Rechecks that the cord is still recorded after each end, because lay, cut or stow in
            // an earlier step may have changed or removed it.
            for (int i = 0; i < 2 && cords.containsKey(c.id); i++) {
                End e = c.ends[i];
                switch (e.state) {
                    case PLUGGED -> {
                        // Inside the switch, continue moves on to the next end. The strip side of
                        // a tail is never checked as an outlet.
                        if (c.kind == Kind.STRIP && i == 0) continue;
                        if (!level.isLoaded(e.pos)) continue;
                        // The outlet is gone, or is a strip outlet with no strip plugged in.
                        if (!Outlets.isContact(level.getBlockState(e.pos), e.supply)
                                || (StripGeometry.isOutlet(e.supply) && stripAt(e.pos) == null)) {
                            lay(c, i, Vec3.atCenterOf(e.pos), Vec3.ZERO);
                        }
                    }
                    case HELD -> {
                        ServerPlayer p = player(e.who);
                        // A player who is not online leaves the end HELD until they return.
                        if (p == null) continue;
                        // The holder is in another level, so the end is laid at the other end, or
                        // at its last known block.
                        if (p.level() != level) {
                            Vec3 o = where(c.ends[1 - i]);
                            lay(c, i, o != null ? o : Vec3.atCenterOf(e.pos), Vec3.ZERO);
                        } else if (heldCord(p.getMainHandItem(), p) != c) {
                            // No longer in the main hand.
                            lay(c, i, p.position().add(0, 0.5, 0), Vec3.ZERO);
                        } else {
                            // Keeps the last known block current, for the fallback above and for
                            // where the end is laid.
                            e.pos = p.blockPosition();
                        }
                    }
                    case LYING -> {
                        // An end is judged lost only once its chunk's entities are loaded. An
                        // unloaded chunk alone never cuts a cord.
                        if (entity(e.who) == null && level.areEntitiesLoaded(ChunkPos.asLong(e.pos))) {
                            // The end's chunk is loaded, but its entity is gone.
                            if (c.kind == Kind.STRIP) stow(c);
                            else cut(c);
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether the socket at {@code pos} should keep its plug shown because a cord end rests in
     * its main outlet.
     */
    public static boolean keepsPlug(ServerLevel sl, BlockPos pos) {
        return get(sl).isAnchor(pos, SocketBlock.CORD_POSITIVE);
    }
}
