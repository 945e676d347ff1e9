/*
 * Lays a wire from a held spool on the server, as a chain of wall cells or, failing that, as a
 * free-hanging wire. place checks the spool, the wire type, loaded chunks, reach and every
 * requested wall point. It then either hands off to hang or asks WallRouter for a cell chain,
 * which it measures together with the two leads. A success stores a WallRoute in WallWireData and
 * connects the nodes in InfrastructureSavedData. For cords, each end is resolved into a node and
 * its return node, and both pairs get a route and a connection. dye separately recolours a stored
 * route.
 */
package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.CEEItems;
import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.content.wire_spool.WireSpoolItem;
import com.george_vi.electroenergetics.foundation.device.ElectricalDeviceBlock;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.simibubi.create.AllSoundEvents;

import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.cord.CordPair;
import io.github.galranex.voltworks.cord.LooseCords;
import io.github.galranex.voltworks.cord.SocketPlugs;
import io.github.galranex.voltworks.mixin.WireSpoolItemAccessor;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of laying a wall wire: validate the points, route a cell chain between the two nodes, check the
 * length, register the route, and create the graph connection.
 */
public final class WallWirePlacement {

    private WallWirePlacement() {
    }

    /** The wire a laid coil becomes: the spool's type, with a Dyeable coil dyed by the player's offhand dye. */
    public static WireType wireType(WireSpoolItem spool, ServerPlayer player) {
        WireType type = ((WireSpoolItemAccessor) spool).voltworks$wireType().get();
        // Only a Dyeable type with a DyeItem in the offhand changes the result; any other offhand
        // item, or a type that is not dyeable, keeps the spool's own type.
        if (type instanceof WireType.Dyeable dyeable && player.getOffhandItem().getItem() instanceof DyeItem dye) {
            type = dyeable.getDyed(dye.getDyeColor());
        }
        return type;
    }

    public static void place(ServerPlayer player, PlaceWallWirePayload payload) {
        ServerLevel level = player.serverLevel();
        ItemStack held = player.getMainHandItem();
        // This same main-hand stack is shrunk at the end, so the spool validated here is the one
        // that gets used up.
        if (!(held.getItem() instanceof WireSpoolItem spool)) {
            deny(player, "invalid", null);
            return;
        }
        WireType type = wireType(spool, player);
        // The check runs before the free-hanging fallback, so a type WallRouter rejects cannot
        // hang through this path either.
        if (!WallRouter.canLay(type)) {
            deny(player, "not_this_wire", null);
            return;
        }
        if (!level.isLoaded(payload.start().sourcePos()) || !level.isLoaded(payload.end().sourcePos())) {
            deny(player, "invalid", null);
            return;
        }
        List<WallCell> points = payload.points();
        // The space test compares only the two endpoints; the per-point checks further down are
        // skipped on the hanging path.
        if (points.isEmpty() || !WallSpace.sameSpace(level, payload.start().sourcePos(), payload.end().sourcePos())) {
            // Not a wall route: fall back to a free-hanging wire
            hang(player, level, held, type, payload.start(), payload.end());
            return;
        }
        // Caps the client-supplied point count from the config before any per-point work or
        // routing is done.
        if (points.isEmpty() || points.size() > VoltworksConfig.wallWireMaxPoints()) {
            deny(player, "invalid", null);
            return;
        }

        // A cord runs two conductors: resolve each end into its node and its return node
        InWorldNode start = payload.start();
        InWorldNode end = payload.end();
        boolean cord = CordPair.isCord(type);
        InWorldNode startRet = null;
        InWorldNode endRet = null;
        if (cord) {
            InWorldNode[] startEnds = CordPair.ends(level, start);
            InWorldNode[] endEnds = CordPair.ends(level, end);
            // Each CordPair.ends result is read as node then return node, and null means that
            // position cannot end a cord. Two ends on one block are refused here, before the
            // general self-connect check is reached.
            if (startEnds == null || endEnds == null || start.sourcePos().equals(end.sourcePos())) {
                deny(player, "cord_ends", end.sourcePos());
                return;
            }
            start = startEnds[0];
            startRet = startEnds[1];
            end = endEnds[0];
            endRet = endEnds[1];
        }
        if (start.equals(end)) {
            deny(player, "invalid", end.sourcePos());
            return;
        }
        // The player's interaction range, with some slack
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + 3.0;
        Vec3 eye = player.getEyePosition();
        // Example: an interaction range of 4.5 gives a reach of 7.5, so the end may be up to 8.5
        // from the eye. The distance is measured through WallSpace.distance rather than plain
        // world distance.
        if (WallSpace.distance(level, eye, end.sourcePos().getCenter()) > reach + 1.0) {
            deny(player, "invalid", null);
            return;
        }

        // Every point must be loaded, supported by WallRouter, and in the same space as both
        // endpoints. The first point that fails is where the deny sound plays.
        for (WallCell c : points) {
            if (!level.isLoaded(c.pos()) || !WallRouter.supports(level, c)) {
                deny(player, "no_path", c.pos());
                return;
            }
            if (!WallSpace.sameSpace(level, c.pos(), start.sourcePos())
                    || !WallSpace.sameSpace(level, c.pos(), end.sourcePos())) {
                deny(player, "invalid", c.pos());
                return;
            }
        }

        // The last point has to be within reach as well
        if (WallSpace.distance(level, eye, points.getLast().point()) > reach + 1.0) {
            deny(player, "invalid", null);
            return;
        }

        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        BlockState startState = level.getBlockState(start.sourcePos());
        BlockState endState = level.getBlockState(end.sourcePos());
        if (!(startState.getBlock() instanceof ElectricalDeviceBlock<?> startBlock)
                || !(endState.getBlock() instanceof ElectricalDeviceBlock<?> endBlock)) {
            deny(player, "invalid", end.sourcePos());
            return;
        }
        // Wiring a device to itself needs the device's consent
        if (start.sourcePos().equals(end.sourcePos())
                && !endBlock.canSelfConnect(level, end.sourcePos(), endState, end.id(), start.id())) {
            deny(player, "invalid", end.sourcePos());
            return;
        }
        // Nodes are ensured before the node-set checks below, so those checks see any nodes the
        // blocks add here.
        startBlock.ensureNodesExist(level, start.sourcePos(), startState);
        endBlock.ensureNodesExist(level, end.sourcePos(), endState);
        // Refuses when either node is missing or the pair is already connected; for a cord, the
        // return pair is held to the same rules.
        if (!sd.getNodes().contains(start) || !sd.getNodes().contains(end)
                || sd.isConnected(start, end)
                || (cord && (!sd.getNodes().contains(startRet) || !sd.getNodes().contains(endRet)
                || sd.isConnected(startRet, endRet)))) {
            deny(player, "invalid", end.sourcePos());
            return;
        }
        // A cord may only plug into sockets whose pairs have no connection and are not anchoring a
        // loose cord.
        if (cord && busy(level, sd, start, end, startRet, endRet)) {
            deny(player, "socket_busy", end.sourcePos());
            return;
        }

        // The route may not exceed the shorter of the configured and the wire's own maximum length
        double maxLength = Math.min(VoltworksConfig.wallWireMaxLength(), type.getMaxLength());
        // The router's budget is in pixels, sixteen per block, floored: a maximum of 12.5 blocks
        // allows 200 pixels. A null result means no chain fits within that budget.
        List<WallCell> cells = WallRouter.route(level, points, (int) Math.floor(maxLength * 16.0));
        if (cells == null) {
            deny(player, "no_path", end.sourcePos());
            return;
        }

        // The leads run from each node to the first and last cells and count toward the length
        Vec3 startPos = WallSpace.nodePos(level, start);
        Vec3 endPos = WallSpace.nodePos(level, end);
        double lead1 = startPos.distanceTo(cells.getFirst().point());
        double lead2 = endPos.distanceTo(cells.getLast().point());
        double maxLead = VoltworksConfig.wallWireMaxLead();
        // Each lead is capped on its own by the config, separately from the total length check.
        if (lead1 > maxLead || lead2 > maxLead) {
            deny(player, "lead_too_long", end.sourcePos());
            return;
        }
        // Example: a 96-pixel chain with leads of 0.4 and 0.3 gives 6 + 0.7 = 6.7 blocks, checked
        // against the same maxLength the router was given.
        double length = WallRouter.pixels(cells) / 16.0 + lead1 + lead2;
        if (length > maxLength) {
            deny(player, "too_long", end.sourcePos());
            return;
        }

        // The route is stored under its oriented start and end before the graph connection is
        // made. The connection carries this measured length, not the straight-line distance.
        WallWireData.get(level).put(WallRoute.oriented(start, end, cells, length));
        sd.connect(start, end, WireData.ofLength(type, length));
        if (cord) {
            // Both conductors run the same chain, one registered route per registered connection
            WallWireData.get(level).put(WallRoute.oriented(startRet, endRet, cells, length));
            sd.connect(startRet, endRet, WireData.ofLength(type, length));
            // The socket plugs receive the chain here, whereas the hanging path passes null.
            SocketPlugs.plugCord(level, start, end, cells);
        }
        AllSoundEvents.WRENCH_REMOVE.playOnServer(level, BlockPos.containing(WallSpace.toWorld(level, end.sourcePos().getCenter())));
        // Locale.ROOT keeps the decimal separator fixed whatever the server's default locale is.
        player.displayClientMessage(Component.translatable("voltworks.wall_wire.placed", String.format(Locale.ROOT, "%.2f", length)), true);

        // Outside creative, one spool is used up and, unless alternate placement is on, an empty
        // spool is handed back.
        if (!player.isCreative()) {
            held.shrink(1);
            if (!CEEConfigs.server().alternateWirePlacement.get()) {
                player.getInventory().placeItemBackInInventory(CEEItems.EMPTY_SPOOL.asStack());
            }
        }
    }

    /**
     * Free-hanging placement: a straight wire between the two nodes with no wall route, validated for reach,
     * length, endpoints and existing connections like a wall placement.
     */
    private static void hang(ServerPlayer player, ServerLevel level, ItemStack held, WireType type, InWorldNode start, InWorldNode end) {
        // place already checked loading before calling here, but these checks repeat it and also
        // reject identical nodes before cord resolution.
        if (start.equals(end) || !level.isLoaded(start.sourcePos()) || !level.isLoaded(end.sourcePos())) {
            deny(player, "invalid", end.sourcePos());
            return;
        }
        InWorldNode startRet = null;
        InWorldNode endRet = null;
        if (CordPair.isCord(type)) {
            InWorldNode[] startEnds = CordPair.ends(level, start);
            InWorldNode[] endEnds = CordPair.ends(level, end);
            // Two nodes of one socket pair resolve onto the same node, which a cord can't join.
            if (startEnds == null || endEnds == null || startEnds[0].equals(endEnds[0])) {
                deny(player, "cord_ends", end.sourcePos());
                return;
            }
            start = startEnds[0];
            startRet = startEnds[1];
            end = endEnds[0];
            endRet = endEnds[1];
        }
        // The same reach rule as a wall placement, measured to the end block only.
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + 3.0;
        if (WallSpace.distance(level, player.getEyePosition(), end.sourcePos().getCenter()) > reach + 1.0) {
            deny(player, "invalid", null);
            return;
        }
        // The length is the straight world distance between the two node positions. Only the
        // wire's own maximum applies, not the wall-wire config limit.
        double length = WallSpace.toWorld(level, WallSpace.nodePos(level, start))
                .distanceTo(WallSpace.toWorld(level, WallSpace.nodePos(level, end)));
        if (length > type.getMaxLength()) {
            deny(player, "too_long", end.sourcePos());
            return;
        }
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        BlockState startState = level.getBlockState(start.sourcePos());
        BlockState endState = level.getBlockState(end.sourcePos());
        if (!(startState.getBlock() instanceof ElectricalDeviceBlock<?> startBlock)
                || !(endState.getBlock() instanceof ElectricalDeviceBlock<?> endBlock)) {
            deny(player, "invalid", end.sourcePos());
            return;
        }
        // Wiring a device to itself needs the device's consent, as on a wall
        if (start.sourcePos().equals(end.sourcePos())
                && !endBlock.canSelfConnect(level, end.sourcePos(), endState, end.id(), start.id())) {
            deny(player, "invalid", end.sourcePos());
            return;
        }
        startBlock.ensureNodesExist(level, start.sourcePos(), startState);
        endBlock.ensureNodesExist(level, end.sourcePos(), endState);
        if (!sd.getNodes().contains(start) || !sd.getNodes().contains(end) || sd.isConnected(start, end)
                || (startRet != null && (!sd.getNodes().contains(startRet) || !sd.getNodes().contains(endRet)
                || sd.isConnected(startRet, endRet)))) {
            deny(player, "invalid", end.sourcePos());
            return;
        }
        if (startRet != null && busy(level, sd, start, end, startRet, endRet)) {
            deny(player, "socket_busy", end.sourcePos());
            return;
        }
        // The connection is made from the type alone, with no measured length attached.
        sd.connect(start, end, type);
        if (startRet != null) {
            sd.connect(startRet, endRet, type);
            // There is no cell chain here, so null goes in its place.
            SocketPlugs.plugCord(level, start, end, null);
        }
        AllSoundEvents.WRENCH_REMOVE.playOnServer(level, BlockPos.containing(WallSpace.toWorld(level, end.sourcePos().getCenter())));
        if (!player.isCreative()) {
            held.shrink(1);
            if (!CEEConfigs.server().alternateWirePlacement.get()) {
                player.getInventory().placeItemBackInInventory(CEEItems.EMPTY_SPOOL.asStack());
            }
        }
    }

    /**
     * Recolours a wall wire with the dye in the given stack, if the wire is dyeable, not already that colour, and
     * its nearest cell is within reach; the dye is consumed.
     *
     * @return whether the interaction was claimed
     */
    public static boolean dye(ServerPlayer player, InWorldNodeConnection connection, ItemStack stack) {
        ServerLevel level = player.serverLevel();
        WallWireData data = WallWireData.get(level);
        // Only connections with a stored wall route are handled; returning false leaves the
        // interaction to other handlers.
        WallRoute route = data.get(connection);
        if (route != null) {
            WireData wire = InfrastructureSavedData.load(level).getConnectionData(connection);
            // Once a route exists, the interaction is claimed even when nothing changes. Missing
            // wire data, a wire that is not dyeable, a stack that is not dye, or the same colour
            // all return true.
            if (wire == null || !(wire.wireType() instanceof WireType.Dyeable)
                    || !(stack.getItem() instanceof DyeItem dye) || route.color == dye.getDyeColor()) {
                return true;
            }
            // The cell nearest the player's eye has to be within reach
            double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + 2.0;
            Vec3 eye = player.getEyePosition();
            // Squared distance picks the same nearest cell without square roots. An empty cell
            // list yields null, which is refused below.
            WallCell near = route.cells.stream().min(Comparator.comparingDouble(
                    c -> WallSpace.toWorld(level, c.point()).distanceToSqr(eye))).orElse(null);
            if (near == null || WallSpace.toWorld(level, near.point()).distanceTo(eye) > reach) {
                return true;
            }
            // The recoloured route replaces the stored one, and this put is the only write, made
            // before the sound and the dye use.
            data.put(route.withColor(dye.getDyeColor()));
            level.playSound(null, BlockPos.containing(WallSpace.toWorld(level, near.point())),
                    SoundEvents.DYE_USE, SoundSource.BLOCKS, 1F, 1F);
            stack.consume(1, player);
            return true;
        }
        return false;
    }

    /** Whether any of the nodes' socket pairs already has a connection or is a loose cord anchor. */
    private static boolean busy(ServerLevel level, InfrastructureSavedData sd, InWorldNode... nodes) {
        LooseCords loose = LooseCords.get(level);
        for (InWorldNode n : nodes) {
            // Null entries are skipped, so callers can pass return nodes that were never resolved.
            if (n == null) {
                continue;
            }
            // Check both nodes of the socket pair
            int from = n.id() & ~1;
            for (int id = from; id <= from + 1; id++) {
                if (!sd.getConnections(new InWorldNode(id, n.sourcePos())).isEmpty()) {
                    return true;
                }
            }
            // Loose-cord anchors are looked up by the socket's even pair id, not by the node's own
            // id.
            if (loose.isAnchor(n.sourcePos(), n.id() & ~1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only sends a message and plays a sound, and every caller returns right after, so a denied
     * placement changes no state. The sound plays at the given block's centre mapped through
     * WallSpace.toWorld, or at the player's own block when pos is null.
     */
    private static void deny(ServerPlayer player, String key, BlockPos pos) {
        player.displayClientMessage(Component.translatable("voltworks.wall_wire." + key), true);
        AllSoundEvents.DENY.playOnServer(player.level(),
                pos != null ? BlockPos.containing(WallSpace.toWorld(player.level(), pos.getCenter())) : player.blockPosition());
    }
}
