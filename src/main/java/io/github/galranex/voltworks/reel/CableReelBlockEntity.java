/*
 * Keeps a reel's wire as two lengths in blocks: `stored` is wound on the reel and `pulled` is paid
 * out on a connection, and their sum is the reel's total wire. Players load spools to raise
 * `stored`, take the free end as a plug item marked with a random grab id, or drop it as a loose
 * end entity. `connect` and `connectStrip` both finish in `pullTo`, which measures the run and
 * moves that length from `stored` to `pulled`; `windIn` moves it back and removes the links in the
 * infrastructure data. Cord reels use a second outlet node for the return conductor and set the
 * plug state on sockets. The `follow` methods resize the paid-out length as the far end moves, and
 * every change is saved and sent to clients through `sync`.
 */
package io.github.galranex.voltworks.reel;

import com.george_vi.electroenergetics.CEERegistries;
import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.foundation.device.ElectricalDeviceBlock;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.cord.CordPair;
import io.github.galranex.voltworks.cord.LooseCords;
import io.github.galranex.voltworks.cord.SocketBlock;
import io.github.galranex.voltworks.cord.SocketPlugs;
import io.github.galranex.voltworks.cord.StripGeometry;
import io.github.galranex.voltworks.mixin.WireSpoolItemAccessor;
import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksWireTypes;
import io.github.galranex.voltworks.util.Spools;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Clearable;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * `clearContent` from `Clearable` zeroes the lengths without dropping any wire items.
 */
public class CableReelBlockEntity extends BlockEntity implements IHaveGoggleInformation, Clearable {
    @Nullable
    private ResourceLocation wireTypeId;
    /**
     * Length wound on the reel, in blocks; `load` checks `stored + pulled` against the configured
     * capacity.
     */
    private double stored;
    /**
     * Length currently paid out on the outgoing connection; it is 0 when nothing is connected.
     */
    private double pulled;
    /**
     * Game time of the last client update sent from `changedByFollow`, used to space those updates
     * at least 10 ticks apart.
     */
    private long lastSyncTick;
    /**
     * Signed sum of length changes since the last reel sound: positive while paying out, negative
     * while winding in.
     */
    private double soundAccumulator;
    private long lastSoundTick;
    /// Id of the plug item last handed out; 0 when there is none.
    private long grab;
    /// UUID of the dropped free end entity.
    @Nullable
    private UUID loose;
    /// Last known position of the loose end.
    @Nullable
    private BlockPos looseAt;

    public CableReelBlockEntity(BlockPos pos, BlockState state) {
        super(VoltworksBlockEntities.CABLE_REEL_BE.get(), pos, state);
    }

    /**
     * The cast assumes the state at this position still belongs to a `CableReelBlock`.
     */
    public CableReelBlock block() {
        return (CableReelBlock) getBlockState().getBlock();
    }

    public double stored() {
        return stored;
    }

    public double pulled() {
        return pulled;
    }

    public long grabId() {
        return grab;
    }

    /**
     * Returns false while no loose end is recorded; `id` itself must not be null.
     */
    public boolean isLooseEnd(UUID id) {
        return id.equals(loose);
    }

    public boolean hasLooseEnd() {
        return loose != null;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Any path that marks this entity dirty, including `sync`, also brings the FILL property
        // in line with `stored`.
        updateFill();
    }

    /// FILL follows the wound length; the block state is only written when it changes.
    private void updateFill() {
        // There is no level before placement, and only the server writes block states.
        if (level == null || level.isClientSide || isRemoved()) {
            return;
        }
        BlockState state = level.getBlockState(worldPosition);
        // Guards against the block having been replaced, or a state that lacks FILL.
        if (!(state.getBlock() instanceof CableReelBlock) || !state.hasProperty(CableReelBlock.FILL)) {
            return;
        }
        int fill = ReelMath.fillLevel(stored, VoltworksConfig.reelCapacity());
        if (state.getValue(CableReelBlock.FILL) != fill) {
            // Uses only `UPDATE_CLIENTS`, so neighbours get no block update for a fill change.
            level.setBlock(worldPosition, state.setValue(CableReelBlock.FILL, fill), Block.UPDATE_CLIENTS);
        }
    }

    /// Forgets the issued grab id, so an outstanding plug item no longer counts.
    public void dropGrab() {
        // Marks dirty only when an id was actually outstanding.
        if (grab != 0) {
            grab = 0;
            setChanged();
        }
    }

    @Nullable
    public WireType wireType() {
        // A cord reel always reports copper cord and ignores `wireTypeId`.
        if (block().cord) {
            return VoltworksWireTypes.COPPER_CORD.get();
        }
        return wireTypeId == null ? null : CEERegistries.WIRE_TYPE.get(wireTypeId);
    }

    /// Outlet node on this block; offset 1 is the cord's return conductor.
    private InWorldNode outlet(int offset) {
        // If `outletId()` is n, offset 0 is node n and offset 1 is node n+1 at this position.
        return new InWorldNode(block().outletId() + offset, worldPosition);
    }

    /// World position of the outlet node.
    public Vec3 outletWorld() {
        // The outlet's local offset inside the block is added to the block's lower corner, then
        // mapped through `WallSpace.toWorld`.
        Vec3 local = block().localNode(getBlockState(), block().outletId());
        return WallSpace.toWorld(level, Vec3.atLowerCornerOf(worldPosition).add(local));
    }

    /// Loads one spool of wire from the held item.
    public void load(ServerPlayer player, ItemStack held) {
        // The held item must be a wire spool exposing its wire type through the mixin accessor, or
        // the cast fails.
        WireType type = ((WireSpoolItemAccessor) held.getItem()).voltworks$wireType().get();
        CableReelBlock b = block();
        // A cord reel accepts only cord. An ordinary reel rejects both cord and decorative wire.
        if (b.cord ? !CordPair.isCord(type) : (CordPair.isCord(type) || type.isDecorative())) {
            deny(player, b.cord ? "cord_only" : "wrong_wire");
            return;
        }
        WireType current = wireType();
        // The `EPS` tolerance treats a near-zero total as empty, so rounding leftovers don't lock
        // in the old wire type.
        boolean empty = stored + pulled <= ReelMath.EPS;
        // Mixing wire types is refused on ordinary reels only while some wire remains, wound or
        // paid out.
        if (!b.cord && current != null && current != type && !empty) {
            deny(player, "other_wire", current.getSpooledItem().getDescription());
            return;
        }
        double spool = VoltworksConfig.reelSpoolLength();
        double cap = VoltworksConfig.reelCapacity();
        if (!ReelMath.canLoad(stored, pulled, spool, cap)) {
            deny(player, "full", fmt(stored + pulled), fmt(cap));
            return;
        }
        if (!b.cord) {
            // Cord reels record no type because `wireType()` is fixed for them.
            wireTypeId = CEERegistries.WIRE_TYPE.getKey(type);
        }
        // Adds one whole spool length to the wound part; `pulled` is untouched.
        stored += spool;
        Spools.consume(player, held);
        sync();
        level.playSound(null, worldPosition, SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.BLOCKS, 0.8F, 0.8F);
        AllSoundEvents.WRENCH_ROTATE.playOnServer(level, worldPosition);
        player.displayClientMessage(Component.translatable("voltworks.cable_reel.loaded",
                fmt(stored + pulled), fmt(cap)), true);
    }

    /// Hands the free end of the wound wire to the player.
    public void grab(ServerPlayer player) {
        // Clears stale state first, so neither pulled wire whose link is gone nor a vanished loose
        // end blocks the grab.
        checkOut();
        checkLoose();
        if (pulled > 0) {
            deny(player, "already_out");
            return;
        }
        if (loose != null) {
            deny(player, "end_on_floor");
            return;
        }
        // Less than half a block of wound wire counts as empty here.
        if (stored < 0.5 || wireType() == null) {
            deny(player, "empty");
            return;
        }
        giveEnd(player);
        level.playSound(null, worldPosition, SoundEvents.FISHING_BOBBER_THROW, SoundSource.BLOCKS, 0.7F, 0.9F);
    }

    private void giveEnd(ServerPlayer player) {
        long id;
        do {
            // Draws again on 0, because `grab == 0` means no plug is issued.
            id = level.random.nextLong();
        } while (id == 0);
        // A new id replaces the old one, so an earlier plug item no longer matches `grabId()`.
        grab = id;
        sync();
        // Replaces whatever is in the main hand with the plug item.
        player.setItemInHand(InteractionHand.MAIN_HAND, ReelPlugItem.create(worldPosition, id, block().cord));
        player.displayClientMessage(Component.translatable("voltworks.cable_reel.grabbed", fmt(stored)), true);
    }

    /// Drops the free end as an entity, pulled back toward the reel when the
    /// wound length can't reach the requested point.
    public void dropLoose(Vec3 at, Vec3 motion) {
        // Does nothing on the client.
        if (!(level instanceof ServerLevel sl)) {
            return;
        }
        // Any earlier loose end is discarded first, so at most one is recorded.
        removeLoose();
        // Dropping the end cancels any plug item that is still out.
        grab = 0;
        // With no wire there is nothing to drop, but the cleared grab and loose state still need
        // syncing.
        if (wireType() == null || stored <= ReelMath.EPS) {
            sync();
            return;
        }
        // Limit the drop point to the wound length.
        Vec3 outlet = outletWorld();
        // Pulls the point toward the outlet along the same line. For example, a factor of 0.5
        // moves a point 10 blocks away to 5 blocks away.
        at = outlet.add(at.subtract(outlet).scale(ReelMath.reachScale(at.distanceTo(outlet), stored)));
        CableEndEntity end = new CableEndEntity(sl, worldPosition, at, motion);
        boolean added = sl.addFreshEntity(end);
        Voltworks.LOGGER.info(
                "[voltworks] reel {} dropped loose end: type={} id={} uuid={} at={} added={}",
                worldPosition, EntityType.getKey(end.getType()),
                end.getId(), end.getUUID(), at, added);
        // If the spawn fails, no loose end is recorded and the wire simply stays wound.
        if (added) {
            loose = end.getUUID();
            looseAt = end.blockPosition();
        }
        sync();
    }

    /// The player took the end back (empty main hand only). The wire never left the
    /// spool, only the entity is discarded, and it returns as a freshly issued grab.
    void pickUpLoose(ServerPlayer player, CableEndEntity end) {
        // The plug is put into the main hand by `giveEnd`, so that hand must be empty.
        if (!player.getMainHandItem().isEmpty()) {
            deny(player, "hands_full");
            return;
        }
        loose = null;
        looseAt = null;
        end.discard();
        // If the reel emptied in the meantime, the entity is still removed but no plug is issued.
        if (wireType() == null || stored <= ReelMath.EPS) {
            sync();
            return;
        }
        level.playSound(null, end.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.6F, 0.8F);
        giveEnd(player);
    }

    /// The loose end reports its position, so the reel knows which chunk to wait for.
    void looseSeen(BlockPos pos) {
        // Marks dirty only on a real move. It calls `super.setChanged()` so FILL isn't rechecked
        // and no client update is sent.
        if (!pos.equals(looseAt)) {
            looseAt = pos;
            super.setChanged();
        }
    }

    /// The loose end is gone for good: forget it.
    void looseGone(UUID id) {
        // Reports from any entity other than the recorded loose end are ignored.
        if (id.equals(loose)) {
            loose = null;
            looseAt = null;
            sync();
        }
    }

    private void removeLoose() {
        if (loose == null) {
            return;
        }
        UUID id = loose;
        loose = null;
        looseAt = null;
        // Only discards the entity if the level can currently find it; the record is cleared
        // either way.
        if (level instanceof ServerLevel sl && sl.getEntity(id) instanceof CableEndEntity end) {
            end.discard();
        }
        setChanged();
    }

    /// A loose end survives its chunk being unloaded; it only counts as lost once
    /// the chunk's entities are loaded and the entity really isn't there.
    private void checkLoose() {
        if (loose == null || !(level instanceof ServerLevel sl)) {
            return;
        }
        // The end counts as lost when it can't be found and either no position is known, or its
        // chunk's entities are loaded and it is still absent.
        if (sl.getEntity(loose) == null
                && (looseAt == null || sl.areEntitiesLoaded(ChunkPos.asLong(looseAt)))) {
            loose = null;
            looseAt = null;
            sync();
        }
    }

    /// Connects the outlet to the clicked device. A cord reel needs a socket and
    /// connects both of its conductors.
    public boolean connect(ServerPlayer player, BlockPos pos, Vec3 click) {
        // The cast assumes a server-side call.
        ServerLevel sl = (ServerLevel) level;
        checkOut();
        if (pulled > 0) {
            deny(player, "already_out");
            return false;
        }

        BlockState state = sl.getBlockState(pos);
        // The reel can't connect to itself, and the target must be an electrical device block.
        if (pos.equals(worldPosition) || !(state.getBlock() instanceof ElectricalDeviceBlock<?> device)) {
            deny(player, "invalid_target");
            return false;
        }
        WireType type = wireType();
        if (type == null) {
            deny(player, "empty");
            return false;
        }
        CableReelBlock b = block();
        InfrastructureSavedData sd = InfrastructureSavedData.load(sl);
        // Makes sure both blocks' nodes exist before their connections are read or written.
        device.ensureNodesExist(sl, pos, state);
        b.ensureNodesExist(sl, worldPosition, getBlockState());

        // Catches links that already exist even when `pulled` is 0.
        if (!outgoing(sd).isEmpty()) { // the reel already has a connection
            deny(player, "already_out");
            return false;
        }

        InWorldNode to; // device end
        InWorldNode toReturn = null; // cord return end, same socket
        if (b.cord) {
            InWorldNode[] ends = CordPair.ends(sl, pos, click);
            // `CordPair.ends` returns null when the click doesn't resolve to a socket node pair.
            if (ends == null) {
                deny(player, "cord_needs_socket");
                return false;
            }
            // both nodes of the socket must be free
            for (int i = ends[0].id(); i < ends[0].id() + 2; i++) {
                if (!sd.getConnections(new InWorldNode(i, pos)).isEmpty()) {
                    deny(player, "socket_busy");
                    return false;
                }
            }
            // a loose cord anchored there also occupies the socket
            if (LooseCords.get(sl).isAnchor(pos, ends[0].id())) {
                deny(player, "socket_busy");
                return false;
            }
            to = ends[0];
            toReturn = ends[1];
            // The socket's plug state is set before measuring; if `pullTo` fails, it is undone
            // below.
            plugIn(sl, pos);
        } else {
            // Prefer the node at the click, but only if it belongs to this device.
            BlockPos clicked = BlockPos.containing(click);
            // First looks for the node nearest the click within 1.5 blocks, around the clicked
            // block.
            to = InWorldNode.closestNode(sl, clicked, sl.getBlockState(clicked), 1.5f, click);
            if (to == null || !to.sourcePos().equals(pos)) {
                // Falls back to searching around the device itself when the first node is missing
                // or belongs to another block.
                to = InWorldNode.closestNode(sl, pos, state, 1.5f, click);
            }
            if (to == null || !device.isNodeAccessible(sl, pos, state, to.id())) {
                deny(player, "invalid_target");
                return false;
            }
            if (sd.isConnected(outlet(0), to)) {
                deny(player, "already_out");
                return false;
            }
        }

        // `pullTo` fails when the wound wire is too short for the run.
        if (!pullTo(player, sl, sd, type, to, toReturn)) {
            if (b.cord) {
                unplug(sl, pos);
            }
            return false;
        }
        return true;
    }

    /// Connects a cord reel to a strip outlet on a socket; both conductors go to
    /// the outlet's node pair.
    public boolean connectStrip(ServerPlayer player, BlockPos socket, int supply) {
        ServerLevel sl = (ServerLevel) level;
        checkOut();
        if (pulled > 0) {
            deny(player, "already_out");
            return false;
        }
        BlockState state = sl.getBlockState(socket);
        // Only cord reels can use this path, and only onto a `SocketBlock` at an outlet supply id.
        if (!block().cord || !(state.getBlock() instanceof SocketBlock device) || !StripGeometry.isOutlet(supply)) {
            deny(player, "invalid_target");
            return false;
        }
        InfrastructureSavedData sd = InfrastructureSavedData.load(sl);
        device.ensureNodesExist(sl, socket, state);
        block().ensureNodesExist(sl, worldPosition, getBlockState());
        if (!outgoing(sd).isEmpty()) {
            deny(player, "already_out");
            return false;
        }
        // Clears the low bit to get the pair's first node, so supply 6 and supply 7 both give
        // nodes 6 and 7.
        int s = supply & ~1;
        return pullTo(player, sl, sd, wireType(),
                new InWorldNode(s, socket), new InWorldNode(s + 1, socket));
    }

    /// Measure the run and connect the pair. Shared by both entry paths.
    private boolean pullTo(ServerPlayer player, ServerLevel sl, InfrastructureSavedData sd,
                           WireType type, InWorldNode to, @Nullable InWorldNode toReturn) {
        // Measures from the outlet to the target node's world position using `WallSpace`, not a
        // bare straight line.
        Vec3 plug = WallSpace.toWorld(sl, WallSpace.nodePos(sl, to));
        double dist = WallSpace.distance(sl, outletWorld(), plug);
        // `pullLength` gives a negative value when `stored` can't cover `dist`.
        double len = ReelMath.pullLength(dist, stored);
        if (len < 0) {
            deny(player, "too_short", fmt(dist), fmt(stored));
            return false;
        }
        // `pulled` is set rather than added, since both callers refuse while wire is already out.
        // The total stays unchanged.
        pulled = len;
        stored -= len;
        grab = 0; // the issued plug is used up
        // Each conductor gets a link of the same measured length.
        sd.connect(outlet(0), to, WireData.ofLength(type, (float) len));
        if (toReturn != null) {
            sd.connect(outlet(1), toReturn, WireData.ofLength(type, (float) len));
        }
        sync();
        AllSoundEvents.WRENCH_REMOVE.playOnServer(sl, BlockPos.containing(plug));
        player.displayClientMessage(Component.translatable("voltworks.cable_reel.connected",
                fmt(len), fmt(stored)), true);
        return true;
    }

    /// The cord reel plugged into this socket's default outlet pair, if any.
    @Nullable
    public static CableReelBlockEntity pluggedInto(ServerLevel sl, BlockPos socket) {
        return pluggedInto(sl, socket, SocketBlock.CORD_POSITIVE);
    }

    /// The cord reel connected to either node of the given outlet pair, if any.
    @Nullable
    public static CableReelBlockEntity pluggedInto(ServerLevel sl, BlockPos socket, int supply) {
        InfrastructureSavedData sd = InfrastructureSavedData.load(sl);
        // Checks both nodes of the pair and returns the first loaded cord reel whose outlet is at
        // the other end.
        for (int id : new int[]{supply, supply + 1}) {
            for (InWorldNodeConnection c : sd.getConnections(new InWorldNode(id, socket))) {
                // Takes whichever endpoint is not this socket node.
                InWorldNode other = c.node1().sourcePos().equals(socket)
                        && c.node1().id() == id ? c.node2() : c.node1();
                if (sl.isLoaded(other.sourcePos())
                        && sl.getBlockEntity(other.sourcePos()) instanceof CableReelBlockEntity be
                        && be.block().cord && be.block().isOutlet(other.id())) {
                    return be;
                }
            }
        }
        return null;
    }

    /// Unplugs the far end: it goes back to the player's empty hand, otherwise it drops loose.
    public void unplugByPlayer(ServerPlayer player) {
        if (!(level instanceof ServerLevel sl)) {
            return;
        }
        List<InWorldNodeConnection> out = outgoing(InfrastructureSavedData.load(sl));
        if (out.isEmpty()) {
            return;
        }
        // Remember where the far end was before winding in.
        Vec3 end = farEnd(out.getFirst());
        BlockPos socket = far(out.getFirst()).sourcePos();
        windIn();
        removeLoose();
        AllSoundEvents.WRENCH_REMOVE.playOnServer(sl, socket);
        // The end returns to the hand only if the hand is empty and wire remains; otherwise it
        // drops where the plug was.
        boolean handFree = player.getMainHandItem().isEmpty() && wireType() != null && stored > ReelMath.EPS;
        if (handFree) {
            giveEnd(player);
        } else if (end != null) {
            dropLoose(end, Vec3.ZERO);
            player.displayClientMessage(Component.translatable("voltworks.cable_reel.unplugged"), true);
        }
        setChanged();
    }

    /// Winds everything back in and reports the result to the player.
    public void retractByPlayer(ServerPlayer player) {
        // Records whether anything was out before the reset, to pick between the status message
        // and the retract message. `&&` binds tighter than `||`, so the level check gates only the
        // last clause.
        boolean out = pulled > 0 || grab != 0 || loose != null
                || level instanceof ServerLevel sl
                && !outgoing(InfrastructureSavedData.load(sl)).isEmpty();
        grab = 0;
        removeLoose();
        windIn();
        setChanged();
        if (!out) {
            player.displayClientMessage(Component.translatable("voltworks.cable_reel.status",
                    fmt(stored), fmt(VoltworksConfig.reelCapacity())), true);
            return;
        }
        level.playSound(null, worldPosition, SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.BLOCKS, 0.9F, 0.7F);
        player.displayClientMessage(Component.translatable("voltworks.cable_reel.retracted",
                fmt(stored)), true);
    }

    private List<InWorldNodeConnection> outgoing(InfrastructureSavedData sd) {
        // Copies into a new list, so callers can remove links while holding it. Cord reels add the
        // return conductor's links.
        List<InWorldNodeConnection> out = new ArrayList<>(sd.getConnections(outlet(0)));
        if (block().cord) {
            out.addAll(sd.getConnections(outlet(1)));
        }
        return out;
    }

    /// Winds the wire in and drops the end loose where the connection ended.
    boolean windBackFor(InWorldNodeConnection connection) {
        // Reads the far end's position before `windIn` deletes the link.
        Vec3 end = farEnd(connection);
        windIn();
        if (end != null) {
            dropLoose(end, Vec3.ZERO);
            level.playSound(null, BlockPos.containing(end), SoundEvents.LEASH_KNOT_BREAK, SoundSource.BLOCKS,
                    0.7F, 1.2F);
        }
        return true;
    }

    /// Releases the plugged end and drops it loose.
    public void dropPlug() {
        if (!(level instanceof ServerLevel sl)) {
            return;
        }
        List<InWorldNodeConnection> out = outgoing(InfrastructureSavedData.load(sl));
        if (out.isEmpty()) {
            return;
        }
        // Only the first link's far end sets the drop point; `windIn` removes all of them.
        windBackFor(out.getFirst());
    }

    /// World position of the connection's far end, falling back to the centre of
    /// the far block when its node position can't be resolved.
    @Nullable
    private Vec3 farEnd(InWorldNodeConnection connection) {
        if (!(level instanceof ServerLevel sl)) {
            return null;
        }
        InWorldNode far = far(connection);
        // `nodePos` may throw when the node can't be resolved; the fallback is the far block's
        // centre.
        try {
            return WallSpace.toWorld(sl, WallSpace.nodePos(sl, far));
        } catch (RuntimeException e) {
            return WallSpace.toWorld(sl, Vec3.atCenterOf(far.sourcePos()));
        }
    }

    /// Winds all pulled wire back in, removes the outgoing connections and
    /// unplugs the sockets a cord was plugged into.
    public void windIn() {
        // The paid-out length returns to the reel even on the client; links are removed only on
        // the server.
        stored += pulled;
        pulled = 0;
        if (!(level instanceof ServerLevel sl)) {
            sync();
            return;
        }
        InfrastructureSavedData sd = InfrastructureSavedData.load(sl);
        Set<BlockPos> sockets = new HashSet<>();
        for (InWorldNodeConnection c : outgoing(sd)) {
            InWorldNode far = far(c);
            // Strip nodes are skipped, so only non-strip far blocks get their plug state reset.
            if (!StripGeometry.isStripNode(far.id())) {
                sockets.add(far.sourcePos());
            }
            // Only links that still have data in the saved data are removed, without item drops.
            if (sd.getConnectionData(c) != null) {
                sd.removeConnectionNoDrops(c);
            }
        }
        if (block().cord) {
            for (BlockPos p : sockets) {
                unplug(sl, p);
            }
        }
        sync();
    }

    private InWorldNode far(InWorldNodeConnection c) {
        // Returns `node2` when `node1` is this reel's outlet, otherwise `node1`.
        return c.node1().sourcePos().equals(worldPosition) && block().isOutlet(c.node1().id()) ? c.node2() : c.node1();
    }

    private void plugIn(ServerLevel sl, BlockPos pos) {
        SocketPlugs.plugTowards(sl, pos, outletWorld());
    }

    private static void unplug(ServerLevel sl, BlockPos pos) {
        // Sockets in unloaded chunks are left as they are. `UPDATE_ALL` also notifies neighbours.
        if (!sl.isLoaded(pos)) {
            return;
        }
        BlockState st = sl.getBlockState(pos);
        if (st.getBlock() instanceof SocketBlock && st.getValue(SocketBlock.PLUG) != SocketBlock.Plug.NONE) {
            sl.setBlock(pos, st.setValue(SocketBlock.PLUG, SocketBlock.Plug.NONE), Block.UPDATE_ALL);
        }
    }

    /// Pulled wire whose connection has vanished is wound back in.
    private void checkOut() {
        if (pulled <= 0 || !(level instanceof ServerLevel sl)) {
            return;
        }
        // Only the primary outlet's links are checked.
        if (InfrastructureSavedData.load(sl).getConnections(outlet(0)).isEmpty()) {
            windIn();
        }
    }

    /// Adjusts the pulled length to the current span; returns true when the span
    /// is longer than all the wire on the reel.
    boolean follow(InfrastructureSavedData sd, InWorldNodeConnection connection,
                   int outletId, WireData data) {
        // If either node position is unknown, the span is left as it is.
        Vec3 a = nodeWorld(sd, connection.node1());
        Vec3 b = nodeWorld(sd, connection.node2());
        if (a == null || b == null) {
            return false;
        }
        double distance = a.distanceTo(b);
        double total = stored + pulled;
        // Returns true so the caller deals with the overstretched link; no lengths change here.
        if (ReelMath.overstretched(distance, total)) {
            return true;
        }
        double want = ReelMath.followLength(distance, total);
        // Only the primary outlet's link moves the reel's lengths, so a cord's return conductor
        // isn't counted twice. Changes up to 1e-4 are ignored as jitter.
        if (outletId == block().outletId() && Math.abs(want - pulled) > 1.0e-4) {
            double delta = want - pulled;
            pulled = want;
            // Keeps the total constant, with `max(0, …)` stopping `stored` from going negative.
            stored = Math.max(0, total - want);
            changedByFollow(delta);
        }
        // The link's length is updated for every outlet, including the return conductor.
        data.length = want;
        return false;
    }

    /// Follows a moving strip plug and sets every outgoing strand to the new length.
    public void followStrip(InWorldNodeConnection strand, Vec3 plug) {
        if (!(level instanceof ServerLevel sl)) {
            return;
        }
        double distance = WallSpace.distance(sl, outletWorld(), plug);
        double total = stored + pulled;
        if (ReelMath.overstretched(distance, total)) {
            // If the span is too long, the cord winds in and drops loose at the strand's far end.
            windBackFor(strand);
            return;
        }
        double want = ReelMath.followLength(distance, total);
        if (Math.abs(want - pulled) <= 1.0e-4) {
            return;
        }
        double delta = want - pulled;
        pulled = want;
        stored = Math.max(0, total - want);
        changedByFollow(delta);
        InfrastructureSavedData sd = InfrastructureSavedData.load(sl);
        // All outgoing strands get the same new length.
        for (InWorldNodeConnection c : outgoing(sd)) {
            WireData d = sd.getConnectionData(c);
            if (d != null) {
                d.length = want;
            }
        }
    }

    @Nullable
    private Vec3 nodeWorld(InfrastructureSavedData sd, InWorldNode node) {
        // Strip nodes sit at the plug's position on the socket.
        if (StripGeometry.isStripNode(node.id()) && level.isLoaded(node.sourcePos())
                && level.getBlockState(node.sourcePos()).getBlock() instanceof SocketBlock) {
            return LooseCords.plugWorld(level, node.sourcePos(), node.id());
        }
        return sd.getNodePosition(node);
    }

    private void changedByFollow(double delta) {
        // Dirty marking, and with it the FILL update, happens on every change.
        setChanged();
        long now = level.getGameTime();
        // Throttled client sync.
        if (now - lastSyncTick >= 10) {
            lastSyncTick = now;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        soundAccumulator += delta;
        // A sound needs at least 1 block of net change and 4 ticks since the last one. For
        // example, +0.4, +0.4 and +0.3 sum to 1.1 and give the high-pitched sound, then the sum
        // resets.
        if (Math.abs(soundAccumulator) >= 1 && now - lastSoundTick >= 4) {
            lastSoundTick = now;
            boolean out = soundAccumulator > 0;
            soundAccumulator = 0;
            // Higher pitch while paying out, lower while winding in.
            level.playSound(null, worldPosition, SoundEvents.FISHING_BOBBER_THROW, SoundSource.BLOCKS,
                    0.25F, out ? 1.4F : 0.9F);
        }
    }

    /// Winds everything in and drops the wound wire as items.
    public void windInAndDrop(ServerLevel sl) {
        grab = 0;
        removeLoose();
        // Everything is wound in first, so `stored` holds the reel's whole length before
        // conversion.
        windIn();
        WireType type = wireType();
        if (type == null || stored <= ReelMath.EPS) {
            return;
        }
        double spool = VoltworksConfig.reelSpoolLength();
        Item item;
        int count;
        // With alternate placement off and a drop item defined, `itemsFor` converts the length
        // using `wiresPerSpool`; otherwise whole spools are dropped.
        if (!CEEConfigs.server().alternateWirePlacement.get()
                && type.getDrops() != null && type.getDrops() != Items.AIR) {
            item = type.getDrops();
            count = ReelMath.itemsFor(stored, spool, CEEConfigs.server().wiresPerSpool.get());
        } else {
            item = type.getSpooledItem();
            // `EPS` lets a quotient that falls just short of a whole number through rounding still
            // count that spool. A remainder shorter than one spool isn't dropped.
            count = (int) Math.floor(stored / spool + ReelMath.EPS);
        }
        // `stored` is zeroed before the items spawn.
        stored = 0;
        while (count > 0) {
            // Splits the count into stacks no larger than the item's default maximum stack size.
            int n = Math.min(count, item.getDefaultMaxStackSize());
            Containers.dropItemStack(
                    sl,
                    worldPosition.getX() + 0.5,
                    worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5,
                    new ItemStack(item, n)
            );
            count -= n;
        }
    }

    @Override
    public void clearContent() {
        /// drops nothing
        stored = 0;
        pulled = 0;
        grab = 0;
    }

    private void deny(ServerPlayer player, String key, Object... args) {
        AllSoundEvents.DENY.playOnServer(level, worldPosition);
        // The message key gets the reel prefix and is shown in red in the action bar.
        player.displayClientMessage(Component.translatable("voltworks.cable_reel." + key, args)
                .withStyle(ChatFormatting.RED), true);
    }

    public static String fmt(double blocks) {
        // `Locale.ROOT` keeps a dot as the decimal mark. One decimal place is shown, so 12.345
        // becomes "12.3".
        return String.format(Locale.ROOT, "%.1f", blocks);
    }

    private void sync() {
        // On the server this also refreshes FILL; the block update sends `getUpdatePacket` to
        // clients.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // The leading spaces indent the block name in the goggle tooltip.
        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName()));
        WireType type = wireType();
        // The wire line appears while wire is present, and always on cord reels, whose type is
        // fixed.
        if (type != null && (stored + pulled > ReelMath.EPS || block().cord)) {
            tooltip.add(Component.literal(" ").append(
                    type.getSpooledItem().getDescription().copy().withStyle(ChatFormatting.GRAY)));
        }
        tooltip.add(Component.literal(" ").append(Component.translatable("voltworks.cable_reel.goggles.wound",
                fmt(stored), fmt(VoltworksConfig.reelCapacity())).withStyle(ChatFormatting.GRAY)));
        // Paid-out wire is shown in place of the on-floor line when both could apply.
        if (pulled > 0) {
            tooltip.add(Component.literal(" ").append(Component.translatable("voltworks.cable_reel.goggles.pulled",
                    fmt(pulled)).withStyle(ChatFormatting.GOLD)));
        } else if (loose != null) {
            tooltip.add(Component.literal(" ").append(Component.translatable("voltworks.cable_reel.goggles.on_floor")
                    .withStyle(ChatFormatting.GOLD)));
        }
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putDouble("Stored", stored);
        tag.putDouble("Pulled", pulled);
        if (wireTypeId != null) {
            tag.putString("WireType", wireTypeId.toString());
        }
        // The grab and loose-end fields are written only when set; `loadAdditional` reads missing
        // keys back as 0 or null.
        if (grab != 0) {
            tag.putLong("Grab", grab);
        }
        if (loose != null) {
            tag.putUUID("LooseEnd", loose);
        }
        if (looseAt != null) {
            tag.putLong("LooseAt", looseAt.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        stored = tag.getDouble("Stored");
        pulled = tag.getDouble("Pulled");
        // `tryParse` yields null for a malformed id, which reads as an empty reel type.
        wireTypeId = tag.contains("WireType") ? ResourceLocation.tryParse(tag.getString("WireType")) : null;
        // `getLong` returns 0 for a missing key, which means no plug is issued.
        grab = tag.getLong("Grab");
        loose = tag.hasUUID("LooseEnd") ? tag.getUUID("LooseEnd") : null;
        looseAt = tag.contains("LooseAt") ? BlockPos.of(tag.getLong("LooseAt")) : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the same fields as the saved data, which the goggle tooltip reads.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's contents come from `getUpdateTag`.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
