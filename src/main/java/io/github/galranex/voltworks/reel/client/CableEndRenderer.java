/*
 * Renders a cable end entity on the client as the plug item posed lying down plus a sagged wire
 * from the item's backshell to wherever the cable comes from. For reel ends the source is the reel
 * block entity's outlet, carried through the reel's wall render pose. For cord ends it is a
 * socket, a power strip's input node, or the backshell of the other cord end, found with cordBack.
 * Both paths aim the backshell at the source with a lying yaw, take the backshell point from the
 * same pose matrix used for the item, and hand endpoints, directions and sag to ReelWire. A static
 * map throttles a per-entity info log line, and the debug screen adds marker boxes.
 */
package io.github.galranex.voltworks.reel.client;

import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.cord.LooseCords;
import io.github.galranex.voltworks.cord.Outlets;
import io.github.galranex.voltworks.cord.StripGeometry;
import io.github.galranex.voltworks.reel.CableEndEntity;
import io.github.galranex.voltworks.reel.CablePath;
import io.github.galranex.voltworks.reel.CableReelBlockEntity;
import io.github.galranex.voltworks.reel.LyingEnd;
import io.github.galranex.voltworks.reel.ReelMath;
import io.github.galranex.voltworks.reel.ReelPlugItem;
import io.github.galranex.voltworks.registry.VoltworksWireTypes;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4d;
import org.joml.Matrix4f;
import org.joml.Vector3d;

/**
 * Draws a {@link CableEndEntity}: the plug item posed lying down ({@link LyingEnd#pose})
 * with its back toward the cable's source, then the sagged wire from the backshell to
 * the reel outlet, or for cord ends to the other end of the cord.
 */
public class CableEndRenderer extends EntityRenderer<CableEndEntity> {

    private final ItemRenderer items;
    /**
     * The Cord-tagged stack is drawn for cord ends and for reels whose block is a cord reel; the
     * untagged stack is drawn for other reels.
     */
    private final ItemStack plug = ReelPlugItem.look(true);
    private final ItemStack lug = ReelPlugItem.look(false);

    public CableEndRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.getItemRenderer();
        this.shadowRadius = 0.1f;
    }

    @Override
    public boolean shouldRender(CableEndEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // Culling is ignored because the wire is drawn in this same call, so culling the entity
        // would also drop a wire that may still be on screen.
        return true;
    }

    @Override
    public void render(CableEndEntity entity, float entityYaw, float pt,
                       PoseStack pose, MultiBufferSource buffer, int light) {
        // Cord ends take their own path but still run super.render, as the reel path does at its
        // end.
        if (entity.isCord()) {
            renderCord(entity, pt, pose, buffer, light);
            super.render(entity, entityYaw, pt, pose, buffer, light);
            return;
        }
        Level level = entity.level();
        Vec3 at = entity.getPosition(pt);
        // The reel is looked up only when its position is loaded and still holds a reel block
        // entity; with a null reel, only the item is drawn and no wire.
        var be = level.isLoaded(entity.reelPos())
                && level.getBlockEntity(entity.reelPos()) instanceof CableReelBlockEntity r ? r : null;
        boolean cord = be != null && be.block().cord;
        Vec3 from = null;      // The wire's source: the reel's outlet, world-space.
        Vec3 fromOut = null;   // ... and its outward direction.
        if (be != null) {
            var block = be.block();
            var local = block.localNode(be.getBlockState(), block.outletId());
            var reelPose = WallSpace.renderPose(level, be.getBlockPos(), pt);
            // The block-local outlet node is added to the reel's lower corner and then mapped
            // through the reel's render pose, so the wire starts where the reel is actually drawn.
            from = WallSpace.toWorld(reelPose, Vec3.atLowerCornerOf(be.getBlockPos()).add(local));
            fromOut = WallSpace.rotate(reelPose, block.outletDir(be.getBlockState()));
        }
        var lie = cord ? LyingEnd.PLUG : LyingEnd.LUG;
        // With no outlet, the item lies along the entity's own yaw offset by the lie's axis;
        // otherwise LyingEnd.yaw aims the back using only the horizontal offset to the outlet,
        // with the fallback passed along.
        double fallback = Math.toRadians(-entity.getYRot());
        double yaw = from == null
                ? fallback - lie.axis()
                : LyingEnd.yaw(lie, from.x - at.x, from.z - at.z, fallback);
        var model = LyingEnd.pose(lie, yaw);
        ItemStack stack = cord ? plug : lug;
        BakedModel baked = items.getModel(stack, level, null, entity.getId());
        pose.pushPose();
        pose.mulPose(new Matrix4f(model));
        // Applied before the pose matrix, this shift moves the 0..1 item model so its centre sits
        // on the pose origin.
        pose.translate(-0.5f, -0.5f, -0.5f);
        // Each pass and render type is drawn through renderModelLists, so the pose matrix alone
        // places the model.
        for (var pass : baked.getRenderPasses(stack, true)) {
            for (var rt : pass.getRenderTypes(stack, true)) {
                items.renderModelLists(pass, stack, light, OverlayTexture.NO_OVERLAY,
                        pose, buffer.getBuffer(rt));
            }
        }
        pose.popPose();
        // The backshell point comes from the same matrix as the drawn item, so the wire meets the
        // model, in coordinates relative to the entity.
        var back = LyingEnd.toEntity(model, lie.backPx());
        if (Minecraft.getInstance().getDebugOverlay().showDebugScreen()) {
            debug(pose, buffer, at, back, from);
        }
        log(entity, cord, yaw, at, back, from, be);
        // The wire runs from the reel outlet to the posed backshell.
        var type = be == null ? null : be.wireType();
        // A non-null wire type implies a loaded reel, so from and fromOut are set at this point.
        if (type != null) {
            Vec3 to = at.add(back.x, back.y, back.z);
            double distance = from.distanceTo(to);
            if (distance > 0.05) {
                // The rest length is the stored wire but never less than the current span. With
                // distance 4 and stored 10, followLength gives min(10, 4 + 0.2) = 4.2. With stored
                // 3, rest becomes 4 and the result is 4 with no extra slack.
                double rest = Math.max(be.stored(), distance);
                var look = WireData.ofLength(type, ReelMath.followLength(distance, rest));
                var points = ReelWire.points(from, fromOut, to,
                        LyingEnd.direction(model, lie.backDir()), CablePath.RUN,
                        look.getSag(distance), Math.min(from.y, to.y), level, be.getBlockPos());
                pose.pushPose();
                // The wire points are in world space while the stack sits at the entity origin, so
                // shifting by -at puts them back in place.
                pose.translate(-at.x, -at.y, -at.z);
                ReelWire.render(points, pose, buffer, type, level);
                pose.popPose();
            }
        }
        super.render(entity, entityYaw, pt, pose, buffer, light);
    }

    /**
     * The cord plug's lying pose for {@code entity} at {@code pt}: yaw aiming the backshell
     * at the other end, falling back to the entity yaw when there is no other end.
     */
    static Matrix4d cordModel(CableEndEntity entity, float pt) {
        // This uses the same yaw rule as reel ends, but aims at the other cord end's position
        // instead of a reel outlet.
        Vec3 at = entity.getPosition(pt);
        Vec3 to = entity.otherAt(pt);
        var lie = LyingEnd.PLUG;
        double fallback = Math.toRadians(-entity.getYRot());
        double yaw = to == null ? fallback - lie.axis()
                : LyingEnd.yaw(lie, to.x - at.x, to.z - at.z, fallback);
        return LyingEnd.pose(lie, yaw);
    }

    /** The cord plug's backshell world point and outward backward direction. */
    static Vec3[] cordBack(CableEndEntity entity, float pt) {
        // Called on the other cord entity, so the wire drawn from this end lands exactly on that
        // plug's rendered backshell.
        var model = cordModel(entity, pt);
        Vector3d back = LyingEnd.toEntity(model, LyingEnd.PLUG.backPx());
        Vector3d dir = LyingEnd.direction(model, LyingEnd.PLUG.backDir());
        return new Vec3[] {entity.getPosition(pt).add(back.x, back.y, back.z),
                new Vec3(dir.x, dir.y, dir.z)};
    }

    /**
     * A cord plug: the plug item posed lying down and the sagged wire from its backshell
     * to the cord's other end — a socket, a power strip, or another cord plug.
     */
    private void renderCord(CableEndEntity entity, float pt, PoseStack pose, MultiBufferSource buffer, int light) {
        Level level = entity.level();
        Vec3 at = entity.getPosition(pt);
        var model = cordModel(entity, pt);
        BakedModel baked = items.getModel(plug, level, null, entity.getId());
        pose.pushPose();
        pose.mulPose(new Matrix4f(model));
        pose.translate(-0.5f, -0.5f, -0.5f);
        for (var pass : baked.getRenderPasses(plug, true)) {
            for (var rt : pass.getRenderTypes(plug, true)) {
                items.renderModelLists(pass, plug, light, OverlayTexture.NO_OVERLAY,
                        pose, buffer.getBuffer(rt));
            }
        }
        pose.popPose();
        // The wire endpoint and its direction come from the backshell, transformed by the posed matrix.
        var back = LyingEnd.toEntity(model, LyingEnd.PLUG.backPx());
        var dir = LyingEnd.direction(model, LyingEnd.PLUG.backDir());
        Vec3 to = at.add(back.x, back.y, back.z);

        int supply = entity.otherSupply();
        Vec3 from;
        Vec3 fromOut;
        BlockPos skip;
        // A non-negative supply index means the far end is plugged into a socket at otherPos.
        if (supply >= 0) {
            // The other end is plugged into a socket.
            BlockPos otherPos = entity.otherPos();
            if (!level.isLoaded(otherPos)) {
                // Without the socket's chunk, its plug point can't be found, so nothing is drawn
                // this frame.
                return;
            }
            from = LooseCords.plugWorld(level, otherPos, supply, pt);
            fromOut = WallSpace.rotate(WallSpace.renderPose(level, otherPos, pt),
                    Outlets.cordDir(level, otherPos, supply));
            // The block passed as skip is always the far end's own position, handed to ReelWire
            // with the points.
            skip = otherPos;
        } else if (entity.otherStrip() != null) {
            // The other end is a power strip: the wire meets its node 4.
            var strip = entity.otherStrip();
            var place = strip.placement(pt);
            from = place.node(StripGeometry.INPUT);
            fromOut = place.dir(StripGeometry.INPUT);
            skip = strip.blockPosition();
        } else if (entity.otherHolder() != null || entity.end() != 0) {
            // Nothing to draw from this end.
            return;
        } else {
            var other = entity.otherEnd();
            if (other == null) {
                return; // Other end not loaded; skip this frame.
            }
            var b = cordBack(other, pt);
            from = b[0];
            fromOut = b[1];
            skip = other.blockPosition();
        }

        WireType type = VoltworksWireTypes.COPPER_CORD.get();
        double distance = from.distanceTo(to);
        if (distance <= 0.05) {
            return; // The ends overlap, nothing to draw.
        }
        // The cord's reach acts as rest length. With reach 8 and distance 3, followLength is
        // min(8, 3.15) = 3.15. At distance 10, rest becomes 10 and the result is 10.
        var look = WireData.ofLength(type, ReelMath.followLength(distance, Math.max(entity.reach(), distance)));
        var points = ReelWire.points(from, fromOut, to, dir, CablePath.RUN, look.getSag(distance),
                Math.min(from.y, to.y), level, skip);
        pose.pushPose();
        pose.translate(-at.x, -at.y, -at.z);
        ReelWire.render(points, pose, buffer, type, level);
        pose.popPose();
    }

    // Throttled one-line trace per entity (at most every 5 s): position, yaw, backshell
    // point, outlet and wire type.
    private static final Map<Integer, Long> LOGGED = new HashMap<>();

    private static void log(CableEndEntity e, boolean cord, double yaw, Vec3 at, Vector3d back,
                            @Nullable Vec3 from, @Nullable CableReelBlockEntity be) {
        // Each entity logs at most once per 5000 ms.
        long now = System.currentTimeMillis();
        Long last = LOGGED.get(e.getId());
        if (last != null && now - last < 5000) {
            return;
        }
        // Past 256 tracked ids the whole map is dropped, so any entity may log again early after a
        // clear.
        if (LOGGED.size() > 256) {
            LOGGED.clear();
        }
        LOGGED.put(e.getId(), now);
        Voltworks.LOGGER.info("[voltworks] cable end {}: cord={} at={} yaw={} back={} outlet={} wire={}",
                e.getId(), cord, at, Math.toDegrees(yaw), back, from,
                be == null ? null : be.wireType());
    }

    /** Debug-screen boxes: green on the entity origin, red on the backshell point, yellow line to the outlet. */
    private static void debug(PoseStack pose, MultiBufferSource buffer,
                              Vec3 at, Vector3d back, @Nullable Vec3 from) {
        var lines = buffer.getBuffer(RenderType.lines());
        // Half-size of each marker box, 1/32 of a block or half a model pixel.
        double r = 1.0 / 32.0;
        // The green box sits on the entity origin and rises 2r above it.
        LevelRenderer.renderLineBox(pose, lines,
                new AABB(-r, 0, -r, r, 2 * r, r), 0f, 1f, 0f, 1f);
        LevelRenderer.renderLineBox(pose, lines,
                new AABB(back.x - r, back.y - r, back.z - r,
                        back.x + r, back.y + r, back.z + r), 1f, 0f, 0f, 1f);
        if (from != null) {
            var last = pose.last();
            // The yellow line runs from the backshell to the outlet, both relative to the entity
            // origin. Its normal is the unit vector toward the outlet, with the length floored at
            // 1e-4 so the division stays finite.
            float dx = (float) (from.x - at.x);
            float dy = (float) (from.y - at.y);
            float dz = (float) (from.z - at.z);
            float len = Math.max(1e-4f, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
            lines.addVertex(last, (float) back.x, (float) back.y, (float) back.z)
                    .setColor(1f, 1f, 0f, 1f).setNormal(last, dx / len, dy / len, dz / len);
            lines.addVertex(last, dx, dy, dz)
                    .setColor(1f, 1f, 0f, 1f).setNormal(last, dx / len, dy / len, dz / len);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(CableEndEntity entity) {
        // Item models sample the block atlas, so that atlas is reported as this renderer's
        // texture.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
