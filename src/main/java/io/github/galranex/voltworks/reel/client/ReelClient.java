package io.github.galranex.voltworks.reel.client;

import com.george_vi.electroenergetics.client.WireRenderer;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.companion.math.Pose3dc;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.cord.CordPair;
import io.github.galranex.voltworks.cord.Outlets;
import io.github.galranex.voltworks.cord.SocketBlock;
import io.github.galranex.voltworks.cord.SocketPlugs;
import io.github.galranex.voltworks.cord.StripGeometry;
import io.github.galranex.voltworks.cord.StripLinks;
import io.github.galranex.voltworks.reel.CableEndEntity;
import io.github.galranex.voltworks.reel.CablePath;
import io.github.galranex.voltworks.reel.CableReelBlock;
import io.github.galranex.voltworks.reel.CableReelBlockEntity;
import io.github.galranex.voltworks.reel.ReelMath;
import io.github.galranex.voltworks.reel.ReelPlugItem;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.createmod.catnip.data.Pair;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;

public final class ReelClient {
    private static final double PLUG_RANGE = 96.0;
    private static @Nullable ItemStack plugLook;
    private static long heldLogged;

    private ReelClient() {}

    public static void init() {
        NeoForge.EVENT_BUS.addListener(ReelClient::render);
        HeldEndTracker.init();
    }

    /// The reel block entity behind this node when the node is one of a reel's
    /// outlets, else null.
    private static @Nullable CableReelBlockEntity reelAt(Level level, InWorldNode node) {
        // An unloaded source counts as not a reel, and its block state is never read.
        if (!level.isLoaded(node.sourcePos())) { return null; }
        var state = level.getBlockState(node.sourcePos());
        return state.getBlock() instanceof CableReelBlock reel && reel.isOutlet(node.id())
            ? level.getBlockEntity(node.sourcePos()) instanceof CableReelBlockEntity be ? be : null : null;
    }

    /// Sets the rendered length of a connection that hangs from a reel from the
    /// current span and the reel's stored plus pulled cord.
    public static void followLength(InWorldNodeConnection connection, WireData data, float partialTick) {
        var level = Minecraft.getInstance().level;
        if (level == null || data == null) { return; }
        var be = reelAt(level, connection.node1());
        // node1 is checked first. node2 is used only if node1 is not a reel outlet.
        be = be != null ? be : reelAt(level, connection.node2());
        if (be == null) {
            // Not a reel connection; a linked strip cord may still need its length.
            followStrip(level, connection, data, partialTick);
            return;
        }
        double total = be.stored() + be.pulled();
        // With no cord at all, the existing length is left unchanged.
        if (total <= ReelMath.EPS) { return; }
        var p1 = connection.node1().getPosition(level, partialTick);
        var p2 = connection.node2().getPosition(level, partialTick);
        if (p1 == null || p2 == null) { return; }
        data.length = ReelMath.followLength(p1.distanceTo(p2), total);
    }

    /// Length of a strip cord once its strip is linked: a fixed length for the
    /// input node, the span plus slack otherwise.
    private static void followStrip(ClientLevel level, InWorldNodeConnection connection, WireData data, float partialTick) {
        // When both ends are strip nodes, node1 is used.
        var n = StripGeometry.isStripNode(connection.node1().id()) ? connection.node1()
            : StripGeometry.isStripNode(connection.node2().id()) ? connection.node2() : null;
        if (n == null || !StripLinks.linked(level, n.sourcePos())) { return; }
        var p1 = connection.node1().getPosition(level, partialTick);
        var p2 = connection.node2().getPosition(level, partialTick);
        if (p1 == null || p2 == null) { return; }
        double d = p1.distanceTo(p2);
        // The input node always passes 8.0; other nodes pass the span plus StripGeometry's slack.
        data.length = StripGeometry.cordLength(d, StripGeometry.isInput(n.id()) ? StripGeometry.CORD_LENGTH : d + StripGeometry.slack(d));
    }

    /// Updates the rendered length of every connection the wire renderer knows.
    public static void followLengths(float partialTick) {
        for (var w : WireRenderer.getAllConnections()) {
            followLength(w.getFirst(), w.getSecond(), partialTick);
        }
    }

    private static void render(RenderLevelStageEvent event) {
        // Set before the stage filter, so StripLinks sees this frame's partial tick whichever
        // stage fires first.
        StripLinks.partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        // Plugs and held cords are drawn once per frame, after entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) { return; }
        var mc = Minecraft.getInstance();
        var player = mc.player;
        var level = mc.level;
        if (player == null || level == null) { return; }
        renderPlugs(event, mc, level);
        renderHeld(event, mc, player, level);
    }

    /// Draws a plug on every contact outlet a cord ends at: connected cords,
    /// cord end entities and loose cords held by players. Each outlet is drawn
    /// once.
    private static void renderPlugs(RenderLevelStageEvent event, Minecraft mc, ClientLevel level) {
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        var cam = event.getCamera().getPosition();
        var pose = event.getPoseStack();
        var buffer = mc.renderBuffers().bufferSource();
        // Shared by all three loops below, so an outlet reached by a connection, a cord end and a
        // loose-cord anchor still gets only one plug.
        var done = new HashSet<Long>();
        // Tracks whether anything went into the buffer, so the batch is flushed only when needed.
        boolean any = false;
        for (var w : WireRenderer.getAllConnections()) {
            var c = w.getFirst();
            // A connection counts when its wire is a cord, or when it hangs from a cord reel.
            boolean cord = CordPair.isCord(w.getSecond().wireType());
            // A non-cord wire still counts if either end is an outlet of a reel whose block is a
            // cord reel.
            if (!cord) {
                var be = reelAt(level, c.node1());
                be = be != null ? be : reelAt(level, c.node2());
                if (be == null || !be.block().cord) { continue; }
            }
            for (var socket : new InWorldNode[] { c.node1(), c.node2() }) {
                // Both ends are tried; plugIn drops any end that is not a contact outlet.
                any |= plugIn(mc, level, pose, buffer, cam, pt, socket.sourcePos(), socket.id(), done);
            }
        }
        // Cord ends lying in the world, plugged in at their other end.
        for (var e : level.entitiesForRendering()) {
            // A negative otherSupply means the other end is not plugged in, so there is nothing to
            // draw.
            if (e instanceof CableEndEntity end && end.isCord() && end.otherSupply() >= 0) {
                any |= plugIn(mc, level, pose, buffer, cam, pt, end.otherPos(), end.otherSupply(), done);
            }
        }
        // And the anchor of a loose cord in a player's hand.
        for (var p : level.players()) {
            var a = LooseCordClient.anchor(p.getMainHandItem());
            if (a != null) {
                any |= plugIn(mc, level, pose, buffer, cam, pt, a.pos(), a.supply(), done);
            }
        }
        if (any) {
            buffer.endBatch();
        }
    }

    private static boolean plugIn(Minecraft mc, ClientLevel level, PoseStack pose, MultiBufferSource buffer, Vec3 cam, float pt, BlockPos sp, int id, Set<Long> done) {
        if (!level.isLoaded(sp)) { return false; }
        var st = level.getBlockState(sp);
        if (!Outlets.isContact(st, id)) { return false; }
        // A socket whose plug side is unset shows no plug.
        if (st.getBlock() instanceof SocketBlock && st.getValue(SocketBlock.PLUG) == SocketBlock.Plug.NONE) {
            return false;
        }
        // Ids differing only in the lowest bit share one plug; key by position
        // and the id with that bit dropped.
        if (!done.add(sp.asLong() * 16L + (id & ~1))) { return false; }
        return drawPlugAt(mc, level, pose, buffer, cam, pt, sp, Outlets.plugPose(level, sp, st, id & ~1));
    }

    public static boolean drawPlug(Minecraft mc, ClientLevel level, PoseStack pose, MultiBufferSource buffer, Vec3 cam, float pt, BlockPos sp, BlockState st) {
        return drawPlugAt(mc, level, pose, buffer, cam, pt, sp, Outlets.plugPose(st, SocketBlock.CORD_POSITIVE));
    }

    /// Draws one plug at block `sp` with the block-local transform `local`,
    /// carried along with the pose of whatever the block stands on. Returns
    /// false when nothing was drawn.
    public static boolean drawPlugAt(Minecraft mc, ClientLevel level, PoseStack pose, MultiBufferSource buffer, Vec3 cam, float pt, BlockPos sp, @Nullable Matrix4f local) {
        if (local == null) { return false; }
        // Built on first use and reused for every plug after that.
        if (plugLook == null) { plugLook = ReelPlugItem.look(true); }
        var sub = WallSpace.renderPose(level, sp, pt);
        var o = WallSpace.toWorld(sub, Vec3.ZERO);
        // The range test uses the block centre after the sub-space transform. 96 blocks is 9216
        // when squared.
        if (WallSpace.toWorld(sub, sp.getCenter()).distanceToSqr(cam) > PLUG_RANGE * PLUG_RANGE) { return false; }
        pose.pushPose();
        // Everything after this is relative to the camera.
        pose.translate(-cam.x, -cam.y, -cam.z);
        // On a moving sub-space, apply its rotation and origin before the block transform.
        if (sub != null) {
            var ex = WallSpace.rotate(sub, new Vec3(1, 0, 0));
            var ey = WallSpace.rotate(sub, new Vec3(0, 1, 0));
            var ez = WallSpace.rotate(sub, new Vec3(0, 0, 1));
            // JOML's constructor takes columns, so this maps local x, y and z onto the rotated
            // axes and moves the origin to the sub-space origin `o`.
            var m = new Matrix4f(
                (float) ex.x, (float) ex.y, (float) ex.z, 0,
                (float) ey.x, (float) ey.y, (float) ey.z, 0,
                (float) ez.x, (float) ez.y, (float) ez.z, 0,
                (float) o.x, (float) o.y, (float) o.z, 1);
            pose.mulPose(m);
        }
        // The block offset and block-local transform come after the sub-space matrix, so they are
        // in sub-space coordinates.
        pose.translate(sp.getX(), sp.getY(), sp.getZ());
        pose.mulPose(local);
        // Centres the item model in the block after the local transform.
        pose.translate(0.5f, 0.5f, 0.5f);
        mc.getItemRenderer().renderStatic(plugLook, ItemDisplayContext.NONE,
            LevelRenderer.getLightColor(level, sp), OverlayTexture.NO_OVERLAY, pose, buffer, level, 0);
        pose.popPose();
        return true;
    }

    /// Shows the plug a socket would take, on the side facing `towards`.
    public static void drawPlugPreview(ClientLevel level, PoseStack pose, Vec3 cam, float pt, BlockPos sp, Vec3 towards) {
        var st = level.getBlockState(sp);
        if (!(st.getBlock() instanceof SocketBlock)) { return; }
        // Same space as drawPlugAt.
        var sub = WallSpace.renderPose(level, sp, pt);
        var a = SocketBlock.plugAxis(st);
        var centre = WallSpace.toWorld(sub, sp.getCenter());
        // The plug side is picked from the socket's axis in world space and the target point.
        st = st.setValue(SocketBlock.PLUG, SocketPlugs.side(centre,
            WallSpace.rotate(sub, new Vec3(a.x, a.y, a.z)), towards));
        var mc = Minecraft.getInstance();
        var buffer = mc.renderBuffers().bufferSource();
        // Nothing is drawn when the plug is out of range or has no pose. In that case there is no
        // batch to flush.
        if (drawPlug(mc, level, pose, buffer, cam, pt, sp, st)) {
            buffer.endBatch();
        }
    }

    /// Where a held cord starts: its start point and outward direction, wire
    /// type, stored length, and the block its terrain check skips.
    private record Source(Vec3 from, Vec3 fromOut, WireType type, double length, BlockPos skip) {}

    private static void renderHeld(RenderLevelStageEvent event, Minecraft mc, LocalPlayer local, ClientLevel level) {
        // Every player holding a reel plug: the local one always, others within range.
        var cam = event.getCamera().getPosition();
        for (var p : level.players()) {
            var held = p.getMainHandItem();
            if (held.getItem() instanceof ReelPlugItem
                && (p == local || !(p.position().distanceToSqr(cam) > PLUG_RANGE * PLUG_RANGE))) {
                renderHeldBy(event, mc, p, p == local, level, held);
            }
        }
    }

    private static @Nullable Source source(ClientLevel level, Player holder, ItemStack held, float pt) {
        if (LooseCordClient.isLooseCord(held)) {
            var c = LooseCordClient.heldSource(level, holder, held, pt);
            return c == null ? null : new Source(c.from(), c.fromOut(), c.type(), c.length(), c.skip());
        }
        var be = ReelPlugItem.reel(level, held);
        if (be == null) { return null; }
        var type = be.wireType();
        if (type == null) { return null; }
        // The reel's outlet node, in world space.
        var block = be.block();
        var local = block.localNode(be.getBlockState(), block.outletId());
        var reelPose = WallSpace.renderPose(level, be.getBlockPos(), pt);
        var from = WallSpace.toWorld(reelPose, Vec3.atLowerCornerOf(be.getBlockPos()).add(local));
        // The direction the outlet faces.
        var fromOut = WallSpace.rotate(reelPose, block.outletDir(be.getBlockState()));
        return new Source(from, fromOut, type, be.stored(), be.getBlockPos());
    }

    /// Draws the cord from its source to the holder's hand. For the local player
    /// the hand end is taken from where the held model was captured, if that is
    /// close to the estimated hand position.
    private static void renderHeldBy(RenderLevelStageEvent event, Minecraft mc, Player player, boolean isLocal, ClientLevel level, ItemStack held) {
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        var src = source(level, player, held, pt);
        if (src == null) { return; }
        var type = src.type();
        var from = src.from();
        var cam = event.getCamera().getPosition();
        var guess = handPos(mc, player, event.getCamera(), pt);
        // Only the local player has a captured model end. For others `seen` stays null and the
        // guess is used.
        HeldEndTracker.Seen seen = isLocal
            ? HeldEndTracker.world(mc.options.getCameraType().isFirstPerson(),
                new Vector3d(cam.x, cam.y, cam.z),
                new Matrix4f(RenderSystem.getModelViewMatrix()).mul(event.getPoseStack().last().pose()),
                new Matrix4f(RenderSystem.getProjectionMatrix()))
            : null;
        // The captured end is trusted only within 2.5 blocks of the estimate (6.25 squared).
        // Otherwise it falls back to the guess.
        boolean drawn = seen != null && guess.distanceToSqr(seen.at().x, seen.at().y, seen.at().z) < 2.5 * 2.5;
        var hand = drawn ? new Vec3(seen.at().x, seen.at().y, seen.at().z) : guess;
        double distance = from.distanceTo(hand);
        // Too short to draw.
        if (distance < 0.05) { return; }
        double stored = src.length();
        // The length is never shorter than the span. A cord pulled past its stored length is drawn
        // taut.
        var look = WireData.ofLength(type, ReelMath.followLength(distance, Math.max(stored, distance)));
        // With a captured end, follow the cord path with terrain collision;
        // otherwise a plain sagged curve.
        List<Vec3> points = drawn
            ? ReelWire.points(from, src.fromOut(), hand, seen.out(), CablePath.HELD_RUN,
                look.getSag(distance), Double.NEGATIVE_INFINITY, level, src.skip())
            : ReelWire.points(type, from, hand, look.getSag(distance), Double.NEGATIVE_INFINITY);
        var pose = event.getPoseStack();
        var buffer = mc.renderBuffers().bufferSource();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);
        ReelWire.render(points, pose, buffer, type, level);
        // Diagnostic line for the local player, at most every five seconds.
        long now = System.currentTimeMillis();
        // heldLogged starts at zero, so the first frame always logs.
        if (isLocal && now - heldLogged > 5000) {
            heldLogged = now;
            Voltworks.LOGGER.info("[voltworks] held wire: end={} (model {}, guess {}, captured {}) outlet={} segments={} camera={}",
                hand, drawn ? "as drawn, cord axis " + seen.out() : "not captured, fallback", guess, seen,
                from, points.size() - 1, mc.options.getCameraType());
        }
        pose.popPose();
        // Called after popPose. It flushes only the cord's render type.
        buffer.endBatch(type.renderType());
        // Red dust along the cord while it is pulled past its stored length.
        if (isLocal && distance > stored && !mc.isPaused()) {
            for (var p : points) {
                // Roughly one point in nine gets a particle each frame.
                if (level.random.nextInt(9) == 0) {
                    level.addParticle(new DustParticleOptions(new Vector3f(0.9f, 0.3f, 0.3f), 0.8f), p.x, p.y, p.z, 0, 0, 0);
                }
            }
        }
    }

    /// Estimated position of the player's main hand: from the camera's near
    /// plane in first person, from the body rotation otherwise, with the swing
    /// animation applied in first person.
    static Vec3 handPos(Minecraft mc, Player player, Camera camera, float pt) {
        // Mirrors the sideways offsets for a left-handed player.
        int side = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        // The swing is zero at the start and end of the attack animation. It peaks at 1 when the
        // animation is 0.25 (sqrt gives 0.5, and sin of half pi is 1).
        float swing = Mth.sin(Mth.sqrt(player.getAttackAnim(pt)) * (float) Math.PI);
        // Only the local player in first person uses the camera plane. Everyone else uses body
        // rotation.
        if (mc.options.getCameraType().isFirstPerson() && player == mc.player) {
            // Scaled by the field of view setting.
            double fov = 960.0 / mc.options.fov().get();
            var near = camera.getNearPlane().getPointOnPlane(side * 0.525f, -0.1f)
                .scale(fov)
                .yRot(swing * 0.5f)
                .xRot(-swing * 0.7f);
            return player.getEyePosition(pt).add(near);
        }
        // Third person: to the side of and in front of the body, below the eyes.
        float body = Mth.lerp(pt, player.yBodyRotO, player.yBodyRot) * Mth.DEG_TO_RAD;
        double sin = Mth.sin(body);
        double cos = Mth.cos(body);
        double scale = player.getScale();
        double across = side * 0.35 * scale;
        double forward = 0.8 * scale;
        // A crouching player's hand sits a further 0.1875 lower.
        double crouch = player.isCrouching() ? -0.1875 : 0.0;
        // At body yaw 0 the offset is (-across, -0.45*scale, forward). With a right hand at scale
        // 1, that is 0.35 toward -x and 0.8 toward +z.
        return player.getEyePosition(pt).add(
            -cos * across - sin * forward,
            crouch - 0.45 * scale,
            -sin * across + cos * forward);
    }
}
