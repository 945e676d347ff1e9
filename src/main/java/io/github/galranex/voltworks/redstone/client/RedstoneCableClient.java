/*
 * Handles wire placement while the player holds a redstone cable item in the main hand. Each
 * use-click on a wall cell adds a point, joined to the previous end by a routed path that must fit
 * the configured length budget. Clicking the current end again sends the hand-clicked points to
 * the server. The shared static state (points, committed, the hover cache and lastClick) is
 * changed only by the tick and input listeners registered in init. It is reset when the item is
 * put away, the level or player goes away, or the player logs out. Each tick redraws a Create
 * outliner preview of the start marker and of the route from the committed end to the block under
 * the crosshair.
 */
package io.github.galranex.voltworks.redstone.client;

import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.redstone.PlaceRedstoneWirePayload;
import io.github.galranex.voltworks.redstone.RedstoneCableItem;
import io.github.galranex.voltworks.wallwire.WallCell;
import io.github.galranex.voltworks.wallwire.WallRoute;
import io.github.galranex.voltworks.wallwire.WallRouter;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Client-side interaction: the placement state machine, Create-outliner preview and event wiring. */
public final class RedstoneCableClient {

    // points: the cells clicked by hand; committed: the full routed cell path through them.
    public static final List<WallCell> points = new ArrayList<>();
    /**
     * Once a point exists this list always begins with the first point, so getLast() is valid
     * whenever points is non-empty. Each later route is appended without its first cell.
     */
    public static final List<WallCell> committed = new ArrayList<>();
    /**
     * Cache of the last hovered cell and its route, so pathfinding reruns only when the crosshair
     * moves to a new cell. A null path means the cell is unroutable or no budget is left.
     */
    @Nullable private static WallCell hoverCell;
    @Nullable private static List<WallCell> hoverPath;
    /**
     * Game time of the last accepted click, used to debounce repeated use events.
     */
    private static long lastClick;

    private RedstoneCableClient() {}

    public static void init() {
        NeoForge.EVENT_BUS.addListener(RedstoneCableClient::tick);
        NeoForge.EVENT_BUS.addListener(RedstoneCableClient::click);
        // The mirrored wires belong to the server being left, so logging out clears them along
        // with any wire in progress.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            ClientRedstoneWires.clear();
            reset();
        });
    }

    private static boolean holding(LocalPlayer player) {
        return player.getMainHandItem().getItem() instanceof RedstoneCableItem;
    }

    public static void reset() {
        points.clear();
        committed.clear();
        hoverCell = null;
        hoverPath = null;
    }

    private static void message(LocalPlayer player, String key, Object... args) {
        player.displayClientMessage(Component.translatable("voltworks.redstone_cable." + key, args), true);
    }

    private static double maxLength() {
        return VoltworksConfig.wallWireMaxLength();
    }

    /** Total committed segment length in blocks. */
    private static double length() {
        // WallRouter.pixels counts sixteenths of a block, so 48 pixels become 3.0 blocks.
        return committed.isEmpty() ? 0 : WallRouter.pixels(committed) / 16.0;
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            reset();
            return;
        }
        // Putting the cable item away abandons any wire in progress.
        if (!holding(player)) {
            if (!points.isEmpty()) reset();
            return;
        }
        if (points.isEmpty()) return;
        preview(mc, mc.level);
    }

    private static void preview(Minecraft mc, ClientLevel level) {
        WallCell first = points.getFirst();
        Outliner.getInstance()
                .showAABB("voltworks_redstone_wire_start", AABB.ofSize(WallSpace.toWorld(level, first.point()), 0.3, 0.3, 0.3))
                .lineWidth(1 / 32f).colored(0xFF3030).disableLineNormals();

        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        // Only preview targets in the same wall space as the start.
        if (!WallSpace.sameSpace(level, hit.getBlockPos(), first.pos())) return;
        WallCell cell = WallCell.fromHit(hit);
        if (!cell.equals(hoverCell)) {
            hoverCell = cell;
            hoverPath = null;
            if (WallRouter.supports(level, cell)) {
                // Route only within the remaining length budget.
                int left = (int) Math.floor((maxLength() - length()) * 16.0);
                // The budget is in pixels. For example, with a maximum of 32 and 10.5 blocks used,
                // floor(21.5 * 16) = 344. The preview search is also capped at 384 pixels and at
                // PREVIEW_EXPANSIONS.
                hoverPath = left > 0 ? WallRouter.findPath(level, committed.getLast(), cell, Math.min(left, 384), WallRouter.PREVIEW_EXPANSIONS) : null;
            }
        }
        // Hovering the committed end after at least one segment shows an end marker instead of a
        // route, since clicking there finishes the wire.
        if (cell.equals(committed.getLast()) && points.size() >= 2) {
            Outliner.getInstance()
                    .showAABB("voltworks_redstone_wire_end", AABB.ofSize(WallSpace.toWorld(level, cell.point()), 0.3, 0.3, 0.3))
                    .lineWidth(1 / 32f).colored(0xFF3030).disableLineNormals();
            return;
        }
        if (hoverPath == null) {
            // Unroutable or over budget: a grey straight line.
            line(level, "voltworks_redstone_wire_hover_0", committed.getLast().point(), cell.point(), false);
            return;
        }
        List<WallRoute.Segment> segments = WallRoute.segments(hoverPath);
        // At most 64 segments are drawn, each under its own indexed outliner key.
        for (int i = 0; i < segments.size() && i < 64; i++) {
            line(level, "voltworks_redstone_wire_hover_" + i, segments.get(i).a(), segments.get(i).b(), true);
        }
    }

    private static void line(ClientLevel level, String key, Vec3 a, Vec3 b, boolean ok) {
        Outliner.getInstance().showLine(key, WallSpace.toWorld(level, a), WallSpace.toWorld(level, b))
                .lineWidth(1 / 32f).colored(ok ? 0xFF3030 : 0x8C8C8C).disableLineNormals();
    }

    private static void click(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null || !holding(player)) return;

        // Sneaking with no wire in progress falls through to the default use; mid-build it undoes the last point.
        boolean shift = player.isShiftKeyDown();
        if (shift && points.isEmpty()) return;
        // Every handled click cancels the vanilla use and hand swing, including clicks the
        // debounce then drops.
        event.setCanceled(true);
        event.setSwingHand(false);
        long now = level.getGameTime();
        // Clicks less than 5 ticks after the last accepted one are ignored. The now >= lastClick
        // test still lets a click through if game time has gone backwards.
        if (now - lastClick < 5 && now >= lastClick) return;
        lastClick = now;
        if (shift) {
            undo(player, level);
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        WallCell cell = WallCell.fromHit(hit);
        if (!WallRouter.supports(level, cell)) {
            message(player, "bad_face");
            return;
        }

        // The first click only records the start. It needs no route and uses no length.
        if (points.isEmpty()) {
            if (!cell.onBlockFace()) {
                // A wire must start on a block face.
                message(player, "bad_face");
                return;
            }
            points.add(cell);
            committed.add(cell);
            hoverCell = null;
            player.playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.5f, 1.0f);
            message(player, "start");
            return;
        }

        // Every point must lie in the same wall space as the start.
        if (!WallSpace.sameSpace(level, cell.pos(), points.getFirst().pos())) {
            message(player, "invalid");
            return;
        }
        // Clicking the current end again finishes the wire instead of adding a point.
        if (cell.equals(committed.getLast())) {
            finish(player);
            return;
        }
        if (points.size() >= VoltworksConfig.wallWireMaxPoints()) {
            message(player, "too_many_points");
            return;
        }
        int left = (int) Math.floor((maxLength() - length()) * 16.0);
        // This uses the same pixel budget as the preview, but without the 384 cap or the expansion
        // limit.
        List<WallCell> path = left > 0 ? WallRouter.findPath(level, committed.getLast(), cell, left) : null;
        if (path == null) {
            // Nothing is committed on failure: the point is only added once the whole segment fits.
            message(player, left <= 0 ? "too_long" : "no_path");
            return;
        }
        points.add(cell);
        // The path begins at the previous end, which is already committed, so its first cell is
        // skipped.
        committed.addAll(path.subList(1, path.size()));
        hoverCell = null;
        player.playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.5f, 1.5f);
        // Locale.ROOT keeps the decimal point a dot in the length message, for example "3.50" of
        // "32".
        message(player, "length", String.format(Locale.ROOT, "%.2f", length()), String.format(Locale.ROOT, "%.0f", maxLength()));
    }

    private static void finish(LocalPlayer player) {
        if (points.size() < 2) {
            message(player, "need_point");
            return;
        }
        // Only the clicked points are sent, not the routed cells. The copy keeps the payload
        // intact when reset() clears points.
        PacketDistributor.sendToServer(new PlaceRedstoneWirePayload(List.copyOf(points)));
        reset();
    }

    private static void undo(LocalPlayer player, ClientLevel level) {
        // Undoing with only the start point left cancels the whole wire.
        if (points.size() <= 1) {
            reset();
            message(player, "cancelled");
            return;
        }
        points.removeLast();
        committed.clear();
        if (points.size() == 1) {
            committed.add(points.getFirst());
        } else {
            // The committed path is rebuilt from scratch through the remaining points with a limit
            // of 8192. If that fails, the wire is dropped rather than left half-built.
            List<WallCell> rebuilt = WallRouter.route(level, points, 8192);
            if (rebuilt == null) {
                reset();
                return;
            }
            committed.addAll(rebuilt);
        }
        hoverCell = null;
        message(player, "undo");
    }
}
