/*
 * Drives client-side placement of wires from a held wire spool in two modes, switched by a key and
 * saved to the client config. Each client tick loads the saved mode once, handles toggle presses,
 * outlines cord sockets and, in wall mode, previews the route from the start node toward the
 * crosshair. Use-click events build the route in shared static state: the start node, the clicked
 * waypoints in points, and the expanded cell path in committed. A finished route goes to the
 * server as a payload holding the start, the end and the waypoints, and the state is then reset.
 * pickWallWire lets held tools target existing wall routes from ClientWallRoutes, and
 * renderOverlay draws the mode and the placed length on the HUD.
 */
package io.github.galranex.voltworks.wallwire.client;

import com.george_vi.electroenergetics.CEERegistries;
import com.george_vi.electroenergetics.client.WireRenderer;
import com.george_vi.electroenergetics.content.clamp_meter.ClampMeterWireInteractionBehaviour;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionBehaviour;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionHandler;
import com.george_vi.electroenergetics.content.wire_spool.DyeWireInteractionBehaviour;
import com.george_vi.electroenergetics.content.wire_spool.EmptySpoolWireInteractionBehaviour;
import com.george_vi.electroenergetics.content.wire_spool.WireApplyingBehaviour;
import com.george_vi.electroenergetics.content.wire_spool.WireCuttersWireInteractionBehaviour;
import com.george_vi.electroenergetics.content.wire_spool.WireSpoolItem;
import com.george_vi.electroenergetics.foundation.device.ElectricalDeviceBlock;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.mojang.blaze3d.platform.InputConstants;

import dev.ryanhcode.sable.companion.math.Pose3dc;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.VoltworksClientConfig;
import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.compat.CeeCompat;
import io.github.galranex.voltworks.cord.CordPair;
import io.github.galranex.voltworks.mixin.WireSpoolItemAccessor;
import io.github.galranex.voltworks.reel.CableReelBlock;
import io.github.galranex.voltworks.wallwire.PlaceWallWirePayload;
import io.github.galranex.voltworks.wallwire.WallCell;
import io.github.galranex.voltworks.wallwire.WallRoute;
import io.github.galranex.voltworks.wallwire.WallRouter;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Air/wall placement mode for wire spools, toggled with a dedicated key
 * (default V).
 *
 * WALL mode lays a wire from a start node along block faces through clicked
 * waypoints and finishes it on a second node; the route is sent to the server
 * as a PlaceWallWirePayload. AIR mode connects two nodes directly.
 */
public final class WallWireClient {
    /**
     * WALL corresponds to true in the client config's wall-mode flag, and AIR to false.
     */
    public enum Mode {AIR, WALL}

    /**
     * Set from the client config on the first tick after the config loads, then flipped by the
     * toggle key; each flip is written back to the config.
     */
    public static Mode mode = Mode.AIR;

    /**
     * Null until registerKeys runs; tick and renderOverlay check for null, so no toggles are read
     * and no HUD is drawn before then.
     */
    public static KeyMapping toggleKey;
    /**
     * Makes the config read happen only once, so later toggles are not overwritten by the stored
     * value on the next tick.
     */
    private static boolean modeLoaded;

    // ---- wall route state ----
    /** Node the route starts from. */
    @Nullable
    static InWorldNode start;
    /** Clicked waypoints; the route is rebuilt from them on undo. */
    static final List<WallCell> points = new ArrayList<>();
    /** Cells of the route laid so far. */
    static final List<WallCell> committed = new ArrayList<>();

    //  preview cache
    /** Cord socket under the crosshair. */
    @Nullable
    static InWorldNode hoverSocket;
    /**
     * Last cell under the crosshair that was previewed; the path search reruns only when the
     * crosshair moves to a different cell. Set to null after a click or undo to force a fresh
     * search from the new route end.
     */
    @Nullable
    private static WallCell hoverCell;
    /**
     * Cached preview path to hoverCell; null means the face cannot hold a wire or no path fits the
     * remaining length.
     */
    @Nullable
    private static List<WallCell> hoverPath;
    /**
     * Game time of the last handled click, used for the 5-tick debounce in click.
     */
    private static long lastClick;
    /**
     * Stays true after the first logged failure, so a repeating error does not flood the log every
     * frame.
     */
    private static boolean pickFailureLogged;

    private WallWireClient() {
    }

    // ---- registration ----

    
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // The key works only in the in-game context, is bound to V by default, and appears under
        // the mod's own category in the controls screen.
        toggleKey = new KeyMapping("key.voltworks.wire_mode", KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.voltworks");
        event.register(toggleKey);
    }

    public static void registerLayers(RegisterGuiLayersEvent event) {
        // Registered above the hotbar layer, so the mode text is drawn after the hotbar and on top
        // of it.
        event.registerAbove(VanillaGuiLayers.HOTBAR, Voltworks.asResource("wire_mode"),
                WallWireClient::renderOverlay);
    }

    public static void init() {
        // The tick handler, the click handler and the route renderer all listen on the main event
        // bus.
        NeoForge.EVENT_BUS.addListener(WallWireClient::tick);
        NeoForge.EVENT_BUS.addListener( WallWireClient::click);
        NeoForge.EVENT_BUS.addListener( WallWireRenderer::render);
        // Logging out clears the cached routes and the in-progress route, so no node from the
        // previous level remains as a start.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            ClientWallRoutes.clear();
            reset();
        });
    }

    // ---- helpers ----

    @Nullable
    static WireType heldWireType(LocalPlayer player) {
        // Only the main hand counts; the wire type is read through the mixin accessor's supplier,
        // and any non-spool item yields null.
        ItemStack stack = player.getMainHandItem();
        return stack.getItem() instanceof WireSpoolItem spool
                ? ((WireSpoolItemAccessor) spool).voltworks$wireType().get()
                : null;
    }

    @Nullable
    static DyeColor offhandDye(LocalPlayer player) {
        // Null unless the offhand holds a dye item.
        return player.getOffhandItem().getItem() instanceof DyeItem dye ? dye.getDyeColor() : null;
    }

    /**
     * True while WALL mode is selected.
     */
    static boolean wall(LocalPlayer player) {
        return mode == Mode.WALL;
    }

    /** Targets wall wires for CEE's wire interactions; a failure is logged only once. */
    public static void pickWallWire() {
        // Catches every Throwable so a failure here never escapes to the caller; only the first
        // one is logged.
        try {
            pick();
        } catch (Throwable t) {
            if (!pickFailureLogged) {
                pickFailureLogged = true;
                Voltworks.LOGGER.error("wall wire picking failed", t);
            }
        }
    }

    private static boolean holdingSpool(LocalPlayer player) {
        return player.getMainHandItem().getItem() instanceof WireSpoolItem;
    }

    // ---- pick mode ----

    /** Finds the nearest wall wire segment along the player's view ray that is
     *  closer than the targeted block, and makes it CEE's targeted point when
     *  the active wire interaction accepts it. */
    private static void pick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // Gives way when the interaction handler has already chosen a target or a detached node is
        // being targeted, so wall wires never replace those targets.
        if (player == null || level == null
                || WireInteractionHandler.targetedPoint != null
                || WireApplyingBehaviour.targetingDetachedNode != null) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        // Uses the first registered behaviour that reports itself active for the held stack; only
        // empty-spool, wire-cutter, clamp-meter and dye behaviours go on to pick wall wires.
        WireInteractionBehaviour behaviour = CEERegistries.WIRE_INTERACTION_BEHAVIOUR.stream()
                .filter(h -> h.isActiveFor(stack, player))
                .findFirst().orElse(null);
        boolean dye = behaviour instanceof DyeWireInteractionBehaviour;
        if (!(behaviour instanceof EmptySpoolWireInteractionBehaviour)
                && !(behaviour instanceof WireCuttersWireInteractionBehaviour)
                && !(behaviour instanceof ClampMeterWireInteractionBehaviour)
                && !dye) {
            return;
        }

        // Reach is one block past the block interaction range; for example, a range of 4.5 gives a
        // 5.5-block ray.
        double range = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + 1.0;
        Vec3 from = player.getEyePosition();
        Vec3 to = from.add(player.getViewVector(1.0f).scale(range));
        // A wire must be closer than the block under the crosshair (plus a small margin).
        double best = mc.hitResult != null && mc.hitResult.getType() != HitResult.Type.MISS
                ? WallSpace.distance(level, mc.hitResult.getLocation(), from) + 0.1
                : range;

        // The partial tick makes the pose match the rendered position of a moving space, so the
        // ray tests what the player sees.
        float partial = mc.getTimer().getGameTimeDeltaPartialTick(true);
        Pose3dc bestSpace = null;
        ClientWallRoutes.Entry bestEntry = null;
        Vec3 bestPos = null;
        for (ClientWallRoutes.Entry entry : ClientWallRoutes.all()) {
            // Dyeing skips wires that already have the dye's colour or are not dyeable.
            if (dye && (entry.route().color == ((DyeItem) stack.getItem()).getDyeColor()
                    || !(WireRenderer.getConnectionData(entry.route().connection)
                    instanceof WireData remote)
                    || !(remote.wireType() instanceof WireType.Dyeable))) {
                continue;
            }
            // Each route is tested in its own local space: the pose comes from its first cell, and
            // both ray ends are moved into that space.
            Pose3dc space = WallSpace.renderPose(level, entry.route().cells.getFirst().pos(), partial);
            Vec3 localFrom = WallSpace.toLocal(space, from);
            Vec3 localTo = WallSpace.toLocal(space, to);
            // Broad-phase check: a route is skipped when its bounds neither contain the eye nor
            // are crossed by the ray.
            if (!entry.bounds().contains(localFrom) && entry.bounds().clip(localFrom, localTo).isEmpty()) {
                continue;
            }
            for (WallRoute.Segment seg : entry.segments()) {
                // Each segment's box is grown by 3/32 of a block on every side so a thin wire is
                // easy to hit; the hit is moved back to world space, so distances are compared in
                // world units.
                var hit = new AABB(seg.a(), seg.b()).inflate(1 / 32.0 * 3.0).clip(localFrom, localTo);
                if (hit.isEmpty()) {
                    continue;
                }
                Vec3 world = WallSpace.toWorld(space, hit.get());
                double d = world.distanceTo(from);
                // Strict comparison keeps the first of two equally close hits. Because best starts
                // at the block distance, a wire behind the targeted block is never chosen.
                if (d < best) {
                    best = d;
                    bestEntry = entry;
                    bestPos = world;
                    bestSpace = space;
                }
            }
        }
        if (bestEntry == null) {
            return;
        }

        InWorldNodeConnection c = bestEntry.route().connection;
        // The targeted point sits at fraction 0.5 between the connection's two nodes, the middle
        // of the connection.
        NodeConnectionPoint point = new NodeConnectionPoint(c.node1(), c.node2(), 0.5f);
        // The behaviour makes the final decision on the concrete point; if it refuses, nothing is
        // targeted and no outline is drawn.
        if (!behaviour.isActuallyActiveFor(point, level, player, stack)) {
            return;
        }
        WireInteractionHandler.targetedPoint = point;
        CeeCompat.setTargetedPos(bestPos);
        // Highlight the whole route in the behaviour's display colour.
        int color = behaviour.getWireDisplayColor(point, level, player, stack);
        List<WallRoute.Segment> segments = bestEntry.segments();
        // Draws at most 128 segments, with indexed keys so the same outline lines are replaced
        // each frame instead of piling up.
        for (int i = 0; i < segments.size() && i < 128; i++) {
            Outliner.getInstance()
                    .showLine("voltworks_wall_wire_pick_" + i,
                            WallSpace.toWorld(bestSpace, segments.get(i).a()),
                            WallSpace.toWorld(bestSpace, segments.get(i).b()))
                    .lineWidth(1 / 16f)
                    .colored(color)
                    .disableLineNormals();
        }
    }

    /**
     * Clears the route and hover cache only; mode and lastClick keep their values.
     */
    static void reset() {
        start = null;
        points.clear();
        committed.clear();
        hoverSocket = null;
        hoverCell = null;
        hoverPath = null;
    }

    // ---- geometry queries ----

    private static void message(LocalPlayer player, String key, Object... args) {
        // Keys get the wall_wire prefix, and true shows the text in the action bar rather than in
        // chat.
        player.displayClientMessage(Component.translatable("voltworks.wall_wire." + key, args), true);
    }

    private static double maxLength(WireType type) {
        // The smaller of the config cap and the wire type's own maximum length.
        return Math.min(VoltworksConfig.wallWireMaxLength(), type.getMaxLength());
    }

    @Nullable
    private static Vec3 startPos(ClientLevel level) {
        // Null when no route has been started.
        return start == null ? null : WallSpace.nodePos(level, start);
    }

    static double placedLength(ClientLevel level) {
        Vec3 s = startPos(level);
        if (s == null || committed.isEmpty()) {
            return 0;
        }
        // Straight lead from the start node to the first cell, plus the routed length, which is
        // counted in sixteenths of a block. For example, a 2.5-block lead and 48 pixels give 2.5 +
        // 3.0 = 5.5.
        return s.distanceTo(committed.getFirst().point()) + WallRouter.pixels(committed) / 16.0;
    }

    // ---- per tick ----

    private static void tick( ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no player or level there is nothing to attach a route to, so any route state is
        // dropped.
        if (player == null || mc.level == null) {
            reset();
            return;
        }
        if (!modeLoaded && VoltworksClientConfig.SPEC.isLoaded()) {
            mode = VoltworksClientConfig.wallMode() ? Mode.WALL : Mode.AIR;
            modeLoaded = true;
        }
        // Drains every pending press in one tick. Presses made without a spool are consumed and
        // ignored; each real toggle resets the route and stores the new mode.
        while (toggleKey != null && toggleKey.consumeClick()) {
            if (!holdingSpool(player)) {
                continue;
            }
            mode = mode == Mode.AIR ? Mode.WALL : Mode.AIR;
            VoltworksClientConfig.setWallMode(mode == Mode.WALL);
            reset();
            player.displayClientMessage(Component.translatable(mode == Mode.WALL
                            ? "voltworks.wire_mode.wall"
                            : "voltworks.wire_mode.air").withStyle(ChatFormatting.GOLD),
                    true);
            // A higher pitch (1.3) signals WALL and a lower one (0.9) signals AIR.
            player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.3f, mode == Mode.WALL ? 1.3f : 0.9f);
        }

        // Runs in both modes, since cord socket outlines do not depend on the mode.
        cordHover(mc, player, mc.level);

        // Outside wall mode, a started route survives only while a cord spool is held, which is
        // the air-mode cord case. Dropping the spool or switching to a non-cord wire clears it.
        if (!holdingSpool(player) || !wall(player)) {
            if (start != null && (!holdingSpool(player) || !CordPair.isCord(heldWireType(player)))) {
                reset();
            }
            return;
        }

        // The wall preview runs only after a start node has been chosen.
        if (start != null) {
            preview(mc, player, mc.level);
        }
    }

    /** Outlines the ends of the cord socket under the cursor while a cord is held. */
    private static void cordHover(Minecraft mc, LocalPlayer player, ClientLevel level) {
        if (!holdingSpool(player) || !CordPair.isCord(heldWireType(player))) {
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        // Null when the hit is not a cord socket; otherwise each end gets a small 0.2-block yellow
        // cube.
        InWorldNode[] ends = CordPair.ends(level, hit.getBlockPos(), hit.getLocation());
        if (ends == null) {
            return;
        }
        for (int i = 0; i < ends.length; i++) {
            Outliner.getInstance()
                    .showAABB("voltworks_cord_hover_" + i,
                            AABB.ofSize(WallSpace.toWorld(level, WallSpace.nodePos(level, ends[i])),
                                    0.2, 0.2, 0.2))
                    .lineWidth(1 / 32f)
                    .colored(0xF5C542)
                    .disableLineNormals();
        }
    }

    private static void preview(Minecraft mc, LocalPlayer player, ClientLevel level) {
        Vec3 s = startPos(level);
        // If the start node's position can no longer be resolved, the route is abandoned.
        if (s == null) {
            reset();
            return;
        }
        // The start marker is redrawn every tick so the outline stays alive.
        Outliner.getInstance()
                .showAABB("voltworks_wall_wire_start", AABB.ofSize(WallSpace.toWorld(level, s), 0.3, 0.3, 0.3))
                .lineWidth(1 / 32f).colored(0xFFFFFF).disableLineNormals();
        // Cleared every tick and set again only when a cord's second, different socket is under
        // the crosshair.
        hoverSocket = null;
        WireType type = heldWireType(player);
        if (type == null || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        // Only blocks in the start node's space are previewed.
        if (!WallSpace.sameSpace(level, hit.getBlockPos(), start.sourcePos())) {
            return;
        }
        double maxLead = VoltworksConfig.wallWireMaxLead();
        InWorldNode node = hoveredNode(level, hit);
        // A cord closes by selecting a second, different socket.
        if (node != null && CordPair.isCord(type) && !node.equals(start)) {
            hoverSocket = node;
        }

        // The route continues from the last wall point, or from the start node
        // for the first lead. Hovering a node shows the final straight lead.
        Vec3 from = committed.isEmpty() ? s : committed.getLast().point();
        if (node != null) {
            Vec3 to = WallSpace.nodePos(level, node);
            // Before the first waypoint, hovering a node shows no lead at all, matching
            // clickNode's need_point refusal.
            if (committed.isEmpty()) {
                return;
            }
            // The lead is green only if the node differs from the start, the straight lead is
            // within the max lead, and the total length stays within the budget.
            boolean ok = !node.equals(start)
                    && from.distanceTo(to) <= maxLead
                    && placedLength(level) + from.distanceTo(to) <= maxLength(type);
            line("voltworks_wall_wire_lead", from, to, ok);
            return;
        }

        WallCell cell = WallCell.fromHit(hit);
        // The path search reruns only when the hovered cell changes; the cached hoverPath is
        // reused otherwise.
        if (!cell.equals(hoverCell)) {
            hoverCell = cell;
            hoverPath = null;
            if (WallRouter.supports(level, cell)) {
                if (committed.isEmpty()) {
                    hoverPath = List.of(cell);
                } else {
                    // Cap the search to the remaining length budget.
                    int left = (int) Math.floor((maxLength(type) - placedLength(level)) * 16);
                    // Remaining budget in pixels, capped at 384 with a limited number of
                    // expansions for the preview. For example, max 32 and placed 5.5 give
                    // floor(26.5 × 16) = 424, capped to 384.
                    hoverPath = left > 0
                            ? WallRouter.findPath(level, committed.getLast(), cell,
                                    Math.min(left, 384), WallRouter.PREVIEW_EXPANSIONS)
                            : null;
                }
            }
        }
        if (hoverPath == null) {
            // no surface or no route — highlight the lead as invalid
            line("voltworks_wall_wire_lead", from, cell.point(), false);
            return;
        }
        // The first waypoint is a straight lead from the start node, green only while it is within
        // the max lead.
        if (committed.isEmpty()) {
            line("voltworks_wall_wire_lead", s, cell.point(),
                    s.distanceTo(cell.point()) <= maxLead);
            return;
        }
        List<WallRoute.Segment> segments = WallRoute.segments(hoverPath);
        // At most 64 segments are previewed, all drawn green since a path was found.
        for (int i = 0; i < segments.size() && i < 64; i++) {
            line("voltworks_wall_wire_hover_" + i, segments.get(i).a(), segments.get(i).b(), true);
        }
    }

    private static void line(String key, Vec3 a, Vec3 b,
                             boolean ok) {
        // Both ends are moved from the level's local space to world space; a fixed key makes each
        // tick replace the same line.
        ClientLevel level = Minecraft.getInstance().level;
        Outliner.getInstance()
                .showLine(key, WallSpace.toWorld(level, a), WallSpace.toWorld(level, b))
                .lineWidth(1 / 32f)
                .colored(ok ? 0x68C586 : 0xFF5D6C)
                .disableLineNormals();
    }

    /** The node under a hit electrical device: the first cord end when a cord
     *  is held, the hit node otherwise. */
    @Nullable
    private static InWorldNode hoveredNode(ClientLevel level, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        if (!(state.getBlock() instanceof ElectricalDeviceBlock)) {
            return null;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // With a cord held, the first of the socket's two ends counts as the node.
        if (player != null && CordPair.isCord(heldWireType(player))) {
            InWorldNode[] socket = CordPair.ends(level, hit.getBlockPos(), hit.getLocation());
            return socket == null ? null : socket[0];
        }
        // Otherwise the node that the hit resolves to on the device.
        return InWorldNode.getHitNode(hit, level);
    }

    // ---- clicks ----

    /** Handles use-clicks with a spool in wall mode or with a cord: node
     *  clicks, waypoint clicks and undo. */
    private static void click( InputEvent.InteractionKeyMappingTriggered event) {
        // Only main-hand use presses are handled; attacks and offhand use pass through.
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // Air mode is handled here only for cords; other spools in air mode keep their normal
        // behaviour.
        if (player == null || level == null || !holdingSpool(player)
                || !(wall(player) || CordPair.isCord(heldWireType(player)))) {
            return;
        }
        // Clicking a cable reel away from its terminals passes through untouched.
        if (start == null && !player.isShiftKeyDown()
                && mc.hitResult instanceof BlockHitResult reelHit
                && reelHit.getType() == HitResult.Type.BLOCK
                && level.getBlockState(reelHit.getBlockPos()).getBlock() instanceof CableReelBlock reel
                && !reel.nearTerminal(level.getBlockState(reelHit.getBlockPos()),
                reelHit.getBlockPos(), reelHit.getLocation())) {
            return;
        }
        // Cancelled so the spool's own use action does not also run, and no arm swing is shown.
        event.setCanceled(true);
        event.setSwingHand(false);

        // Ignore repeated clicks within 5 ticks.
        long now = level.getGameTime();
        // For example, with lastClick at 100, a click at 103 is ignored and one at 105 is handled.
        // If game time is lower than lastClick, the click is accepted rather than blocked.
        if (now - lastClick < 5 && now >= lastClick) {
            return;
        }
        lastClick = now;

        // Shift-use undoes before the wire type is checked, so a route can be stepped back even
        // with a wire that cannot be laid.
        if (player.isShiftKeyDown()) {
            undo(player, level);
            return;
        }

        WireType type = heldWireType(player);
        if (type == null || !WallRouter.canLay(type)) {
            message(player, "not_this_wire");
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        // Air mode: a straight connection between two clicked nodes.
        if (!wall(player)) {
            InWorldNode airNode = hoveredNode(level, hit);
            if (airNode == null) {
                return;
            }
            if (start == null) {
                start = airNode;
                points.clear();
                committed.clear();
                player.playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.5f, 1.0f);
                message(player,"started_air");
            } else if (!airNode.equals(start)) {
                PacketDistributor.sendToServer(
                        new PlaceWallWirePayload(start, airNode, List.of()));
                reset();
            }
            return;
        }

        // A node in another space is connected straight, without waypoints.
        InWorldNode node = hoveredNode(level, hit);
        // When the clicked block is outside the start's space, a non-start node there ends the
        // route at once; anything else is rejected and the route is kept.
        if (start != null && !WallSpace.sameSpace(level, hit.getBlockPos(), start.sourcePos())) {
            if (node != null && !node.equals(start)) {
                PacketDistributor.sendToServer(
                        new PlaceWallWirePayload(start, node, List.of()));
                reset();
            } else {
                message(player, "invalid");
            }
            return;
        }

        // A node in the start's space either starts the route or finishes it through clickNode.
        if (node != null) {
            clickNode(player, level, type, node);
            return;
        }

        if (start == null) {
            message(player, "start_on_node");
            return;
        }
        WallCell cell = WallCell.fromHit(hit);
        if (!WallRouter.supports(level, cell)) {
            message(player, "bad_face");
            return;
        }
        // The waypoint cap counts clicked points, not routed cells.
        if (points.size() >= VoltworksConfig.wallWireMaxPoints()) {
            message(player, "too_many_points");
            return;
        }
        // The first waypoint is added to both lists as a single cell, since its lead from the
        // start node is a straight line.
        if (committed.isEmpty()) {
            Vec3 s = startPos(level);
            // The first lead is a straight line from the start node.
            if (s == null || s.distanceTo(cell.point()) > VoltworksConfig.wallWireMaxLead()) {
                message(player, "lead_too_long");
                return;
            }
            points.add(cell);
            committed.add(cell);
        } else {
            // Clicking the current route end again is ignored without a message.
            if (cell.equals(committed.getLast())) {
                return;
            }
            // Same pixel budget as the preview, but uncapped and without the preview expansion
            // limit; zero or less reports too_long instead of no_path.
            int left = (int) Math.floor((maxLength(type) - placedLength(level)) * 16);
            List<WallCell> path = left > 0
                    ? WallRouter.findPath(level, committed.getLast(), cell, left)
                    : null;
            if (path == null) {
                message(player, left > 0 ? "no_path" : "too_long");
                return;
            }
            points.add(cell);
            // The found path begins at the current last cell, so its first element is skipped to
            // avoid a duplicate.
            committed.addAll(path.subList(1, path.size()));
        }
        // Forces the preview to search again from the new route end.
        hoverCell = null;
        player.playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.5f, 1.5f);
        // Shows the placed length with two decimals against the whole-number maximum.
        message(player, "length", String.format(Locale.ROOT, "%.2f", placedLength(level)),
                String.format(Locale.ROOT, "%.0f", maxLength(type)));
    }

    /** The first node click starts the route; a later one validates the final
     *  lead and sends the whole route to the server. */
    private static void clickNode(LocalPlayer player, ClientLevel level,
                                  WireType type, InWorldNode node) {
        // The first node click starts a fresh route and clears any old waypoints.
        if (start == null) {
            start = node;
            points.clear();
            committed.clear();
            hoverCell = null;
            player.playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.5f, 1.0f);
            message(player, "started");
            return;
        }
        if (node.equals(start)) {
            message(player, "invalid");
            return;
        }
        // A wall route needs at least one waypoint before it can end on a node.
        if (committed.isEmpty()) {
            message(player, "need_point");
            return;
        }
        Vec3 end = WallSpace.nodePos(level, node);
        // The final lead runs straight from the last routed cell to the end node and must pass
        // both the lead limit and the total length limit.
        double lead = end.distanceTo(committed.getLast().point());
        if (lead > VoltworksConfig.wallWireMaxLead()) {
            message(player, "lead_too_long");
            return;
        }
        if (placedLength(level) + lead > maxLength(type)) {
            message(player, "too_long");
            return;
        }
        // Only the clicked waypoints are sent, copied before reset clears the list.
        PacketDistributor.sendToServer(new PlaceWallWirePayload(start, node, List.copyOf(points)));
        reset();
    }

    /** Step back one waypoint, or cancel the route at the start. */
    private static void undo(LocalPlayer player, ClientLevel level) {
        if (start == null) {
            return;
        }
        // With no waypoints, undo cancels the whole route, including the start.
        if (points.isEmpty()) {
            reset();
            message(player, "cancelled");
            return;
        }
        // The last waypoint is removed and committed is rebuilt from scratch through the remaining
        // waypoints with a budget of 8192. If that routing fails, all waypoints are dropped and
        // only the start node remains.
        points.removeLast();
        // Rebuild the route through the remaining waypoints.
        committed.clear();
        if (!points.isEmpty()) {
            List<WallCell> rebuilt = WallRouter.route(level, points, 8192);
            if (rebuilt == null) {
                points.clear();
            } else {
                committed.addAll(rebuilt);
            }
        }
        // Forces the preview to recompute from the shortened route.
        hoverCell = null;
        message(player, "undo");
    }

    // ---- HUD ----

    private static void renderOverlay(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The overlay shows only while a spool is held, the GUI is visible, and the key is
        // registered.
        if (player == null || mc.options.hideGui || mc.level == null || !holdingSpool(player)
                || toggleKey == null) {
            return;
        }
        // The active mode is drawn just past the hotbar's right edge.
        Component text = Component.translatable(wall(player)
                        ? "voltworks.wire_mode.wall"
                        : "voltworks.wire_mode.air")
                .append(Component.literal(" [")
                        .append(toggleKey.getTranslatedKeyMessage())
                        .append("]").withStyle(ChatFormatting.GRAY));
        // 91 is half the 182-pixel hotbar, plus an 8-pixel gap, clamped so the text stays 2 pixels
        // inside the right edge. For example, a width of 480 gives 240 + 99 = 339.
        int x = Math.min(g.guiWidth() / 2 + 91 + 8, g.guiWidth() - mc.font.width(text) - 2);
        int y = g.guiHeight() - 12;
        g.drawString(mc.font, text, x, y, wall(player) ? 0xFFD27A : 0xDDDDDD, true);

        WireType type = heldWireType(player);
        // The length line appears 10 pixels above the mode text, only while a wall route is
        // started.
        if (wall(player) && start != null && type != null) {
            Component len = Component.translatable("voltworks.wall_wire.length",
                    String.format(Locale.ROOT, "%.2f", placedLength(mc.level)),
                    String.format(Locale.ROOT, "%.0f", maxLength(type)));
            g.drawString(mc.font, len, x, y - 10, 0xAAAAAA, true);
        }
    }
}
