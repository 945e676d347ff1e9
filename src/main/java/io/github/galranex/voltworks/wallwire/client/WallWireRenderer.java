/*
 * Draws every wall-mounted wire each frame once entities have rendered: client wall routes that
 * still have live connection data, redstone cables, the cable and wire being placed, a plug
 * preview for cords, and wires carried by contraptions, ending each render type it used. Every
 * wire goes through a Drawer, which maps local points and normals into a render frame and builds
 * boxes for face segments, air stretches, single-cell pads and leads to nodes. Wire textures come
 * from the corner UVs of the model quad that runs longest along z, cached per model instance in a
 * shared map. Boxes are cut every half block so the texture repeats along the wire.
 */
package io.github.galranex.voltworks.wallwire.client;

import com.george_vi.electroenergetics.CEEWireTypes;
import com.george_vi.electroenergetics.client.WireRenderer;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.ryanhcode.sable.companion.math.Pose3dc;

import io.github.galranex.voltworks.cord.CordPair;
import io.github.galranex.voltworks.redstone.client.ClientRedstoneWires;
import io.github.galranex.voltworks.redstone.client.RedstoneCableClient;
import io.github.galranex.voltworks.reel.client.ReelClient;
import io.github.galranex.voltworks.registry.VoltworksWireTypes;
import io.github.galranex.voltworks.wallwire.ContraptionWireView;
import io.github.galranex.voltworks.wallwire.ContraptionWires;
import io.github.galranex.voltworks.wallwire.WallCell;
import io.github.galranex.voltworks.wallwire.WallRoute;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.createmod.catnip.data.Pair;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

// Draws wall wires as textured boxes along their routed segments.
public final class WallWireRenderer {

    /**
     * Routes are culled when their bounds' centre is farther than this plus the bounds' average
     * edge length. Contraptions are culled by their interpolated origin alone.
     */
    private static final double RENDER_DISTANCE = 128.0;

    /**
     * One pixel in blocks. Pixel counts from widthPixels and heightPixels are scaled by it into
     * box dimensions.
     */
    private static final double PX = 1.0 / 16.0;
    // one texture repeat along the wire, in blocks
    private static final double TEX_PERIOD = 0.5;

    // corner UVs, bilinearly blended: indices 0,1 at t=0 across s, indices 2,3 at t=1 across s
    private record Tex(float[] u, float[] v) {
        /**
         * Bilinear blend of the four corner u values. For example t=0.5, s=0 gives the mean of
         * u[0] and u[2], and t=0, s=1 gives u[1].
         */
        float u(double t, double s) {
            return (float) ((u[0] * (1 - s) + u[1] * s) * (1 - t) + (u[2] * (1 - s) + u[3] * s) * t);
        }
        float v(double t, double s) {
            return (float) ((v[0] * (1 - s) + v[1] * s) * (1 - t) + (v[2] * (1 - s) + v[3] * s) * t);
        }
    }

    /**
     * Keyed by model object identity rather than equals, so a different model instance gets its
     * own entry. texture() fills it lazily.
     */
    private static final Map<net.minecraft.client.resources.model.BakedModel, Tex> TEXTURES = new IdentityHashMap<>();

    private WallWireRenderer() {}

    /**
     * Copper cord is 2 pixels wide, heavy types 3, everything else 1. A heavy wire is therefore 3
     * × 1/16 = 0.1875 blocks wide.
     */
    public static int widthPixels(WireType type) {
        if (type == VoltworksWireTypes.COPPER_CORD.get()) {
            return 2;
        }
        return isHeavy(type) ? 3 : 1;
    }

    /**
     * Only width has the copper cord case; height depends on isHeavy alone, so a copper cord is
     * drawn 2 pixels wide and 1 high.
     */
    public static int heightPixels(WireType type) {
        return isHeavy(type) ? 3 : 1;
    }

    /**
     * Compares by identity against the plain heavily insulated type, then against every coloured
     * variant supplier, scanning the list on each call.
     */
    private static boolean isHeavy(WireType type) {
        if (type == CEEWireTypes.HEAVILY_INSULATED.get()) {
            return true;
        }
        for (Supplier<WireType> colored : CEEWireTypes.COLORED_HEAVILY_INSULATED_WIRES) {
            if (colored.get() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the dyed variant only when a colour is given and the type is Dyeable; otherwise the
     * type is unchanged. Drawer uses the result for render type and texture only, and sizes come
     * from the undyed type.
     */
    private static WireType look(WireType type, @Nullable DyeColor color) {
        return color != null && type instanceof WireType.Dyeable dyeable ? dyeable.getDyed(color) : type;
    }

    /**
     * Drawing order is routes, redstone cables, the redstone preview, the wire preview, the plug
     * preview and contraption wires. Batches end after all of them, so every Drawer must record
     * its render type in used.
     */
    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) {
            return;
        }
        // Both previews call getFirst() on a copy of their committed cells, so each is only drawn
        // when that list is non-empty.
        boolean preview = WallWireClient.start != null && !WallWireClient.committed.isEmpty();
        boolean hover = WallWireClient.hoverSocket != null;
        boolean redPreview = !RedstoneCableClient.committed.isEmpty();
        // Routes look their wire data up here by connection. A route with no live connection is
        // skipped, and a duplicated connection keeps the last pair listed.
        Map<InWorldNodeConnection, WireData> wires = new HashMap<>();
        for (Pair<InWorldNodeConnection, WireData> w : WireRenderer.getAllConnections()) {
            wires.put(w.getFirst(), w.getSecond());
        }

        PoseStack pose = event.getPoseStack();
        // This partial tick is used for every render pose and for contraption interpolation below.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        // Collects each render type a Drawer requested a buffer for, so that exactly those batches
        // are ended at the close of the frame.
        Set<RenderType> used = new HashSet<>();

        for (ClientWallRoutes.Entry entry : ClientWallRoutes.all()) {
            WireData data = wires.get(entry.route().connection);
            if (data == null) {
                continue;
            }
            // cull and draw in the frame the route's first cell is rendered in
            Pose3dc space = WallSpace.renderPose(level, entry.route().cells.getFirst().pos(), partial);
            AABB bounds = WallSpace.toWorld(space, entry.bounds());
            // Example: bounds averaging 10 blocks per edge stay drawn while their centre is within
            // 138 blocks of the camera, provided they are also in the frustum.
            if (!event.getFrustum().isVisible(bounds)
                    || bounds.getCenter().distanceTo(cam) > RENDER_DISTANCE + bounds.getSize()) {
                continue;
            }
            InWorldNodeConnection c = entry.route().connection;
            // the return leg of a cord pair is not drawn
            if (CordPair.isCord(data.wireType()) && CordPair.isReturn(c)) {
                continue;
            }
            // The InWorldNode overload is chosen here, so leads are drawn from the end cells to
            // the connection's nodes, or to a cord pair's midpoint.
            new Drawer(level, pose.last(), buffer, used, data.wireType(), entry.route().color, cam, space)
                    .route(entry.route().cells, entry.segments(), c.node1(), c.node2());
        }

        // redstone cables draw with the coil texture, brighter with higher power
        WireType redType = CEEWireTypes.STANDARD.get();
        // Redstone cables have no nodes, so they get no leads. Their brightness follows the
        // entry's power through coil().
        for (ClientRedstoneWires.Entry entry : ClientRedstoneWires.all()) {
            Pose3dc space = WallSpace.renderPose(level, entry.cells().getFirst().pos(), partial);
            AABB bounds = WallSpace.toWorld(space, entry.bounds());
            if (!event.getFrustum().isVisible(bounds)
                    || bounds.getCenter().distanceTo(cam) > RENDER_DISTANCE + bounds.getSize()) {
                continue;
            }
            Drawer drawer = new Drawer(level, pose.last(), buffer, used, redType, DyeColor.RED, cam, space);
            drawer.coil(entry.power());
            // The casts pick the Vec3 overload; a bare null would match both route overloads and
            // not compile.
            drawer.route(entry.cells(), entry.segments(), (Vec3) null, (Vec3) null);
        }

        if (redPreview) {
            // the redstone cable being placed
            List<WallCell> redCells = List.copyOf(RedstoneCableClient.committed);
            Pose3dc redSpace = WallSpace.renderPose(level, redCells.getFirst().pos(), partial);
            // Power 0 gives coil brightness 0.6.
            new Drawer(level, pose.last(), buffer, used, redType, DyeColor.RED, cam, redSpace)
                    .coil(0) // unpowered brightness
                    .route(redCells, WallRoute.segments(redCells), (Vec3) null, (Vec3) null);
        }

        if (preview) {
            // the wire being placed, in the held type and offhand dye, open at the far end
            WireType type = WallWireClient.heldWireType(mc.player);
            // Nothing is drawn when no wire type is held. Only the start end gets a lead, because
            // the far end is passed as null.
            if (type != null) {
                List<WallCell> cells = List.copyOf(WallWireClient.committed);
                Pose3dc space = WallSpace.renderPose(level, cells.getFirst().pos(), partial);
                new Drawer(level, pose.last(), buffer, used, type, WallWireClient.offhandDye(mc.player), cam, space)
                        .route(cells, WallRoute.segments(cells), WallWireClient.start, null);
            }
        }

        if (hover) {
            // plug preview at the hovered socket, pointing towards the start socket if it is
            // a different one, else towards the player's eyes
            WireType type = WallWireClient.heldWireType(mc.player);
            // Only cord types get a plug preview.
            if (type != null && CordPair.isCord(type)) {
                // The start socket's centre is mapped through its own render pose, so the plug
                // points at where that socket is actually drawn.
                Vec3 towards = WallWireClient.start != null
                        && !WallWireClient.start.sourcePos().equals(WallWireClient.hoverSocket.sourcePos())
                        ? WallSpace.toWorld(WallSpace.renderPose(level, WallWireClient.start.sourcePos(), partial),
                                WallWireClient.start.sourcePos().getCenter())
                        : mc.player.getEyePosition(partial);
                ReelClient.drawPlugPreview(level, pose, cam, partial, WallWireClient.hoverSocket.sourcePos(), towards);
            }
        }

        // wires carried by contraptions are drawn through the contraption's interpolated
        // local transform, then into the frame the contraption is rendered in
        for (Entity entity : level.entitiesForRendering()) {
            // Only contraption entities whose contraption exposes wire views are drawn; others are
            // skipped without cost.
            if (!(entity instanceof AbstractContraptionEntity ace)
                    || !(ace.getContraption() instanceof ContraptionWireView view)) {
                continue;
            }
            List<ContraptionWires.Drawn> drawn = view.voltworks$drawn();
            if (drawn == null || drawn.isEmpty()) {
                continue;
            }
            // Interpolating between last and current tick positions keeps the wires in step with
            // the contraption's rendered motion.
            double ex = Mth.lerp(partial, entity.xOld, entity.getX());
            double ey = Mth.lerp(partial, entity.yOld, entity.getY());
            double ez = Mth.lerp(partial, entity.zOld, entity.getZ());
            // Only the entity's origin is tested, with no frustum check and no allowance for the
            // size of the contraption.
            if (Math.sqrt((ex - cam.x) * (ex - cam.x) + (ey - cam.y) * (ey - cam.y)
                    + (ez - cam.z) * (ez - cam.z)) > RENDER_DISTANCE) {
                continue;
            }
            // Any RuntimeException ends this contraption's wires for the frame, but vertices
            // already added stay in the buffer.
            try {
                // A fresh stack receives only the contraption's local rotation and offsets. The
                // matrix is copied so the lambdas below hold a fixed value.
                PoseStack local = new PoseStack();
                ace.applyLocalTransforms(local, partial);
                Matrix4f m = new Matrix4f(local.last().pose());
                BlockPos eb = BlockPos.containing(ex, ey, ez);
                Pose3dc space = WallSpace.renderPose(level, eb, partial);
                // Light is sampled once at the entity's block and passed as the fixed light, so
                // every wire on the contraption shares it.
                int light = net.minecraft.client.renderer.LevelRenderer.getLightColor(level, eb);
                // Local point: transformed by the contraption matrix, offset by the interpolated
                // entity position, then taken into the render frame.
                java.util.function.UnaryOperator<Vec3> point = p -> {
                    Vector3f v = m.transformPosition((float) p.x, (float) p.y, (float) p.z, new Vector3f());
                    return WallSpace.toWorld(space, new Vec3(ex + v.x, ey + v.y, ez + v.z));
                };
                // Normals use transformDirection, which ignores translation, and are then rotated
                // into the render frame.
                java.util.function.UnaryOperator<Vec3> normal = n -> {
                    Vector3f v = m.transformDirection((float) n.x, (float) n.y, (float) n.z, new Vector3f());
                    return WallSpace.rotate(space, new Vec3(v.x, v.y, v.z));
                };
                for (ContraptionWires.Drawn w : drawn) {
                    new Drawer(level, pose.last(), buffer, used, w.type(), w.color(), cam, space, point, normal, light)
                            .route(w.cells(), w.segments(), w.p1(), w.p2());
                }
            } catch (RuntimeException ignored) {
                // a contraption that fails here is skipped for this frame
            }
        }

        // Ending only the recorded types flushes these wires without ending batches this method
        // did not touch.
        for (RenderType type : used) {
            buffer.endBatch(type);
        }
    }

    // draws a route in its own coordinates, untransformed, at full brightness
    public static void drawSchematic(Level level, PoseStack.Pose pose, MultiBufferSource buffer, WireType type,
            @Nullable DyeColor color, WallRoute route) {
        // Uses the camera at zero, no frame, identity mappings and surface segments. Its used set
        // is discarded, so flushing the buffer is the caller's job.
        InWorldNodeConnection c = route.connection;
        new Drawer(level, pose, buffer, new HashSet<>(), type, color, Vec3.ZERO, null, p -> p, n -> n, 0xF000F0)
                .route(route.cells, route.surfaceSegments(), c.node1(), c.node2());
    }

    /**
     * Looked up on every call and not cached. Its u range is a sixteenth of the sprite's width and
     * its v range half its height.
     */
    private static Tex coilTex() {
        // a one-pixel-wide, half-height strip of the redstone coil sprite
        TextureAtlasSprite s = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ResourceLocation.fromNamespaceAndPath("voltworks", "block/redstone_coil"));
        float u0 = s.getU0(), u1 = s.getU(0.0625F), v0 = s.getV0(), v1 = s.getV(0.5F);
        return new Tex(new float[]{u0, u1, u0, u1}, new float[]{v0, v0, v1, v1});
    }

    /**
     * A missing model falls back to the particle-less default UVs without being cached. Otherwise
     * the first extraction for a model is reused on later frames.
     */
    private static Tex texture(WireType type) {
        net.minecraft.client.resources.model.BakedModel model = type.getModel().get();
        if (model == null) {
            return extract(null);
        }
        return TEXTURES.computeIfAbsent(model, WallWireRenderer::extract);
    }

    // takes the model quad with the longest z extent and reads its corner UVs
    private static Tex extract(net.minecraft.client.resources.model.BakedModel model) {
        // Quads come from the model's side-independent list. A quad scoring higher than every
        // earlier one replaces it, so the first of equal scores is kept.
        net.minecraft.client.renderer.block.model.BakedQuad best = null;
        double bestScore = -1;
        if (model != null) {
            for (net.minecraft.client.renderer.block.model.BakedQuad q
                    : model.getQuads(null, null, net.minecraft.util.RandomSource.create(42), net.neoforged.neoforge.client.model.data.ModelData.EMPTY, null)) {
                // longest along z scores highest, upward faces win ties
                double score = zExtent(q) + (q.getDirection() == Direction.UP ? 0.01 : 0);
                if (score > bestScore) {
                    bestScore = score;
                    best = q;
                }
            }
        }
        // An extent under 0.05 model units, less than one pixel, means no quad runs along z. The
        // particle sprite is then used, or the whole 0..1 UV range when there is none.
        if (best == null || bestScore < 0.05) {
            TextureAtlasSprite s = model == null ? null : model.getParticleIcon(net.neoforged.neoforge.client.model.data.ModelData.EMPTY);
            if (s == null) {
                return new Tex(new float[]{0, 1, 0, 1}, new float[]{0, 0, 1, 1});
            }
            // no usable quad: a narrow strip of the particle sprite
            float u0 = s.getU0(), u1 = s.getU(0.5F / 4), v0 = s.getV0(), v1 = s.getV(0.5F);
            return new Tex(new float[]{u0, u1, u0, u1}, new float[]{v0, v0, v1, v1});
        }
        // Vertex data is read as four equal runs of ints. Within each run, ints 0 to 2 are the
        // position and ints 4 and 5 the UV.
        int[] data = best.getVertices();
        int stride = data.length / 4;
        float[][] p = new float[4][], uv = new float[4][];
        for (int i = 0; i < 4; i++) {
            int o = i * stride;
            p[i] = new float[]{Float.intBitsToFloat(data[o]), Float.intBitsToFloat(data[o + 1]), Float.intBitsToFloat(data[o + 2])};
            // u,v follow the position and the packed colour
            uv[i] = new float[]{Float.intBitsToFloat(data[o + 4]), Float.intBitsToFloat(data[o + 5])};
        }
        // order the corners: the two at the lowest z first, then the other two by their
        // planar distance to the first
        float zMin = Math.min(Math.min(p[0][2], p[1][2]), Math.min(p[2][2], p[3][2]));
        // a and b become the corners at the lowest z. With more than two there, b is the last one
        // found.
        int a = -1, b = -1, c = -1, d = -1;
        for (int i = 0; i < 4; i++) {
            if (Math.abs(p[i][2] - zMin) < 0.001) {
                if (a < 0) a = i; else b = i;
            }
        }
        // A slanted quad with a single lowest corner keeps its vertex order: corners 0 and 1 form
        // the t=0 edge and 3 and 2 the t=1 edge.
        if (a < 0 || b < 0) {
            return new Tex(new float[]{uv[0][0], uv[1][0], uv[3][0], uv[2][0]},
                    new float[]{uv[0][1], uv[1][1], uv[3][1], uv[2][1]});
        }
        // c is the far-z corner nearest a in the xy plane, so it sits at t=1 on a's side (index 2
        // pairs with index 0). d, the remaining one, pairs with b.
        for (int i = 0; i < 4; i++) {
            if (i == a || i == b) continue;
            // When c is replaced, the old c moves into d, so after both remaining corners c is the
            // nearer one.
            if (c < 0 || planar(p[i], p[a]) < planar(p[c], p[a])) {
                d = c; c = i;
            } else {
                d = i;
            }
        }
        return new Tex(new float[]{uv[a][0], uv[b][0], uv[c][0], uv[d][0]},
                new float[]{uv[a][1], uv[b][1], uv[c][1], uv[d][1]});
    }

    /**
     * The spread of z over the four vertex positions, using the same equal-run layout as extract.
     */
    private static double zExtent(net.minecraft.client.renderer.block.model.BakedQuad q) {
        int[] data = q.getVertices();
        int stride = data.length / 4;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            float z = Float.intBitsToFloat(data[i * stride + 2]);
            min = Math.min(min, z);
            max = Math.max(max, z);
        }
        return max - min;
    }

    /**
     * Squared xy distance. It is only compared, so the square root is not taken.
     */
    private static double planar(float[] p, float[] q) {
        return (p[0] - q[0]) * (p[0] - q[0]) + (p[1] - q[1]) * (p[1] - q[1]);
    }

    /**
     * Holds one wire's look, size, brightness, light rule and coordinate mappings, and emits quads
     * into one buffer. coil() must come before route() to take effect.
     */
    private static final class Drawer {
        private final WireType type;
        final Level level;
        final PoseStack.Pose pose;
        final VertexConsumer vb;
        Tex tex;
        float bright = 1.0f;
        final Vec3 cam;
        /**
         * Box width and height in blocks, taken from the undyed wire type.
         */
        final double w, h;
        @Nullable
        final Pose3dc space; // the rendering frame this drawer's cells and normals live in
        final java.util.function.UnaryOperator<Vec3> mapPoint;
        final java.util.function.UnaryOperator<Vec3> mapNormal;
        final int fixedLight; // >= 0 is used instead of the sampled light

        Drawer(Level level, PoseStack.Pose pose, MultiBufferSource buffer, Set<RenderType> used,
               WireType type, @Nullable DyeColor color, Vec3 cam, @Nullable Pose3dc space) {
            // Default mapping: points through WallSpace.toWorld with this frame, normals through
            // the frame or unchanged when there is none, and light sampled per position because of
            // the -1.
            this(level, pose, buffer, used, type, color, cam, space,
                    p -> WallSpace.toWorld(space, p), n -> space == null ? n : space.transformNormal(n), -1);
        }

        // callers with their own coordinates pass their own point/normal mapping and a fixed light
        Drawer(Level level, PoseStack.Pose pose, MultiBufferSource buffer, Set<RenderType> used,
               WireType type, @Nullable DyeColor color, Vec3 cam, @Nullable Pose3dc space,
               java.util.function.UnaryOperator<Vec3> mapPoint,
               java.util.function.UnaryOperator<Vec3> mapNormal, int fixedLight) {
            this.level = level;
            this.space = space;
            this.mapPoint = mapPoint;
            this.mapNormal = mapNormal;
            this.fixedLight = fixedLight;
            this.pose = pose;
            // The dyed look sets render type and texture. Registering its render type in used lets
            // render() end the batch later.
            WireType look = WallWireRenderer.look(type, color);
            RenderType rt = look.renderType();
            used.add(rt);
            this.vb = buffer.getBuffer(rt);
            this.tex = texture(look);
            this.cam = cam;
            this.type = type;
            this.w = widthPixels(type) * PX;
            this.h = heightPixels(type) * PX;
        }

        Drawer coil(int power) {
            this.tex = coilTex();
            // Power is clamped to 0..15 and mapped linearly onto 0.6..1.0; power 6 gives 0.6 + 0.4
            // × 6 / 15 = 0.76. The coil strip replaces the model texture.
            this.bright = 0.6f + 0.4f * Math.max(0, Math.min(15, power)) / 15f;
            return this;
        }

        /**
         * The body is drawn first with null Vec3 ends, so no lead comes from that pass. Each
         * non-null node then gets its own lead through end(), with no segment when the route has
         * none.
         */
        void route(List<WallCell> cells, List<WallRoute.Segment> segments, InWorldNode node1, InWorldNode node2) {
            if (cells.isEmpty()) {
                return;
            }
            // draw the wire, then a lead from each end cell to its node
            route(cells, segments, (Vec3) null, (Vec3) null);
            if (node1 != null) end(node1, cells.getFirst(), segments.isEmpty() ? null : segments.getFirst());
            if (node2 != null) end(node2, cells.getLast(), segments.isEmpty() ? null : segments.getLast());
        }

        // the fixed light if set, else sampled from the level
        int light(BlockPos pos) {
            return fixedLight >= 0 ? fixedLight : net.minecraft.client.renderer.LevelRenderer.getLightColor(level, pos);
        }

        /**
         * With segments, each one is drawn in order so segment() can see its neighbours. Leads go
         * from the given points to the first and last cells.
         */
        void route(List<WallCell> cells, List<WallRoute.Segment> segments, Vec3 node1, Vec3 node2) {
            if (cells.isEmpty()) {
                return;
            }
            if (segments.isEmpty()) {
                // no segments: a single pad on the cell
                pad(cells.getFirst());
            } else {
                for (int i = 0; i < segments.size(); i++) {
                    segment(segments, i);
                }
            }
            if (node1 != null) lead(node1, cells.getFirst(), segments.isEmpty() ? null : segments.getFirst());
            if (node2 != null) lead(node2, cells.getLast(), segments.isEmpty() ? null : segments.getLast());
        }

        // a cord's lead goes to the midpoint of its pair's two ends, anything else to the node itself
        private void end(InWorldNode node, WallCell cell, WallRoute.Segment seg) {
            // When the pair lookup fails or either end has no position, the lead goes to the
            // node's own position. Example: ends at (0,0,0) and (2,0,0) put the lead at (1,0,0).
            InWorldNode[] pair = CordPair.isCord(type) ? CordPair.ends(level, node) : null;
            Vec3 a = pair != null ? WallSpace.nodePos(level, pair[0]) : null;
            Vec3 b = pair != null ? WallSpace.nodePos(level, pair[1]) : null;
            if (a != null && b != null) {
                lead(a.add(b).scale(0.5), cell, seg);
            } else {
                lead(WallSpace.nodePos(level, node), cell, seg);
            }
        }

        private static Vec3 step(Direction d) {
            return new Vec3(d.getStepX(), d.getStepY(), d.getStepZ());
        }

        /**
         * Air stretches have their own geometry. Segments of zero length are dropped.
         */
        private void segment(List<WallRoute.Segment> segs, int i) {
            WallRoute.Segment seg = segs.get(i);
            if (seg.air()) {
                air(seg);
                return;
            }
            Vec3 dir = seg.b().subtract(seg.a());
            double len = dir.length();
            if (len < 1e-6) {
                return;
            }
            Vec3 u = dir.scale(1 / len);
            Vec3 n = step(seg.normal());
            // small offset against the face normal
            double lift = WallCell.LIFT;
            // The box base is moved by lift against the face normal from the segment's start
            // point.
            Vec3 a0 = seg.a().subtract(n.scale(lift));

            // extend or trim the ends so neighbouring segments join; caps only where an end stays open
            double from = 0, to = len;
            boolean capStart = true, capEnd = true;
            if (i != 0 && !segs.get(i - 1).air()) {
                WallRoute.Segment prev = segs.get(i - 1);
                Vec3 pu = prev.b().subtract(prev.a()).normalize();
                // At a same-face turn the previous segment has been extended w/2 past the corner
                // with its end capped, so this one starts w/2 in and needs no cap.
                if (prev.normal() == seg.normal()) {
                    if (pu.dot(u) > 0.99) { capStart = false; }                // straight, flows through
                    else { from += w / 2; capStart = false; }                  // flush corner
                } else if (pu.dot(n) < 0) {
                    from += h - lift; capStart = false; // comes over from another face
                } else {
                    from += lift;     capStart = false; // comes over from another face
                }
            } else {
                from -= w / 2;
            }
            // Air neighbours count as open ends here: the end is extended by w/2 and stays capped.
            if (i != segs.size() - 1 && !segs.get(i + 1).air()) {
                WallRoute.Segment next = segs.get(i + 1);
                Vec3 nu = next.b().subtract(next.a()).normalize();
                Vec3 nn = step(next.normal());
                if (next.normal() == seg.normal()) {
                    if (nu.dot(u) > 0.99) { capEnd = false; }                   // straight, flows through
                    else { to += w / 2; }                                       // flush corner
                } else if (u.dot(nn) < 0) {
                    to += lift; capEnd = false; // goes over onto another face
                } else {
                    to += h - lift;    // goes over onto another face, end stays capped
                }
            } else {
                to += w / 2;
            }
            // Trims can use up a short segment entirely; then nothing is drawn.
            if (to - from < 1e-5) {
                return;
            }
            // The side axis is n × u. The origin is moved back half the width along it so the box
            // is centred on the route.
            Vec3 s = n.cross(u);
            Vec3 origin = a0.add(u.scale(from)).subtract(s.scale(w / 2));
            int light = light(seg.lightPos());
            box(origin, u, s, n, to - from, w, h, capStart, capEnd, false, light);
        }

        // a stretch through open air, running along the segment's normal
        private void air(WallRoute.Segment seg) {
            // The box runs along the normal. It starts h − lift beyond a and ends h − lift short
            // of b, measured along u; for points one block apart, len = 1 − 2(h − lift).
            Vec3 u = step(seg.normal());
            double lift = WallCell.LIFT;
            Vec3 start = seg.a().add(u.scale(h - lift));
            double len = seg.b().subtract(u.scale(h - lift)).subtract(start).dot(u);
            if (len < 1e-5) {
                return;
            }
            // any axis not parallel to u
            Vec3 up = Math.abs(u.y) > 0.5 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 s = u.cross(up);
            Vec3 origin = start.subtract(s.scale(w / 2)).subtract(up.scale(h / 2));
            // Air stretches draw their bottom face and no caps, since both ends meet face
            // segments.
            box(origin, u, s, up, len, w, h, false, false, true, light(seg.lightPos()));
        }

        // a square pad, w by w, on the cell's face
        private void pad(WallCell cell) {
            Vec3 n = step(cell.face());
            // The same tangent rule as air(). The pad is centred on the cell point, w by w across
            // the face and h high, capped on both sides.
            Vec3 u = Math.abs(n.y) > 0.5 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 s = n.cross(u);
            Vec3 c = cell.point(0);
            Vec3 origin = c.subtract(u.scale(w / 2)).subtract(s.scale(w / 2));
            box(origin, u, s, n, w, w, h, true, true, false, light(cell.front()));
        }

        // a straight lead from the node to the cell, ending half the wire's height off the face
        private void lead(Vec3 node, WallCell cell, WallRoute.Segment seg) {
            if (node == null) {
                return;
            }
            Vec3 n = step(cell.face());
            // The lead aims at a point half the wire's height off the face, along its normal.
            Vec3 end = cell.point(0).add(n.scale(h / 2));
            Vec3 d = end.subtract(node);
            double len = d.length();
            if (len < h / 2) {
                return; // already sitting on the cell
            }
            // When the lead is parallel to the face normal, n × u has no length and a side axis
            // must be found another way.
            Vec3 u = d.scale(1 / len);
            Vec3 side = n.cross(u);
            if (side.lengthSqr() < 1e-6) {
                // the lead runs along the face normal: take the side from the segment's
                // direction, or from a fixed tangent without a segment
                Vec3 along = seg != null
                        ? seg.b().subtract(seg.a()).normalize()
                        : Math.abs(n.y) > 0.5 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
                side = n.cross(along);
            }
            side = side.normalize();
            // up is perpendicular to the lead and its side. The origin centres the cross-section
            // on the node.
            Vec3 up = u.cross(side).normalize();
            Vec3 origin = node.subtract(side.scale(w / 2)).subtract(up.scale(h / 2));
            // the brighter of the light at the node and in front of the cell
            int light = WireRenderer.maxLightLevel(light(BlockPos.containing(node)), light(cell.front()));
            // The box stops h/2 short of the target point but is never shorter than h/2. It draws
            // its bottom face and both caps, since a lead can face any way.
            box(origin, u, side, up, Math.max(h / 2, len - h / 2), w, h, true, true, true, light);
        }

        // a box along u, split at every texture period so the texture repeats along it
        private void box(Vec3 o, Vec3 u, Vec3 s, Vec3 n, double len, double w, double h, boolean capStart, boolean capEnd, boolean bottom, int light) {
            // Example with len 1.2: slices are 0–0.5, 0.5–1.0 and 1.0–1.2, the last using t from 0
            // to 0.4. The 1e-6 terms stop rounding from starting an extra empty slice at a period
            // boundary.
            double next;
            for (double pos = 0; pos < len - 1e-6; pos = next) {
                next = Math.min(len, (Math.floor(pos / TEX_PERIOD + 1e-6) + 1) * TEX_PERIOD);
                double t0 = pos / TEX_PERIOD - Math.floor(pos / TEX_PERIOD + 1e-6), t1 = t0 + (next - pos) / TEX_PERIOD;
                Vec3 a = o.add(u.scale(pos)), b = o.add(u.scale(next));
                Vec3 sw = s.scale(w), nh = n.scale(h);
                // the sides use the share of the texture that matches their height to width
                double sideS = Math.min(1, h / w);
                // The top face lies at height h along n. The two sides use the s and −s normals,
                // and the bottom is added only on request.
                face(a.add(nh), b.add(nh), b.add(nh).add(sw), a.add(nh).add(sw), n, t0, t1, 0, 1, light);
                if (bottom) {
                    face(a, b, b.add(sw), a.add(sw), n.scale(-1), t0, t1, 0, 1, light);
                }
                face(a, b, b.add(nh), a.add(nh), s.scale(-1), t0, t1, 0, sideS, light);
                face(a.add(sw), b.add(sw), b.add(sw).add(nh), a.add(sw).add(nh), s, t0, t1, 0, sideS, light);
                // The start cap goes on the first slice and the end cap on the last slice only.
                if (capStart && pos == 0) {
                    cap(a, sw, nh, u.scale(-1), light);
                }
                if (capEnd && next >= len - 1e-6) {
                    cap(b, sw, nh, u, light);
                }
            }
        }

        // end cap, its texture span matching its height
        private void cap(Vec3 p, Vec3 sw, Vec3 nh, Vec3 normal, int light) {
            // A 1-pixel-high cap takes 0.0625 / 0.5 = 0.125 of the texture along t, never more
            // than the whole texture.
            double t = Math.min(1, nh.length() / TEX_PERIOD);
            face(p, p.add(nh), p.add(nh).add(sw), p.add(sw), normal, 0, t, 0, 1, light);
        }

        private void face(Vec3 c0, Vec3 c1, Vec3 c2, Vec3 c3, Vec3 normal, double t0, double t1, double s0, double s1, int light) {
            Vec3[] c = {c0, c1, c2, c3};
            double[][] ts = {{t0, s0}, {t1, s0}, {t1, s1}, {t0, s1}};
            // keep the winding consistent with the given normal
            boolean flip = c1.subtract(c0).cross(c3.subtract(c0)).dot(normal) < 0;
            float shade = shade(normal);
            // Example: an upward face with shade 1.0 on an unpowered coil (bright 0.6) gets grey
            // level 153.
            int col = (int) (255 * shade * bright);
            Vec3 worldNormal = mapNormal.apply(normal);
            float nx = (float) worldNormal.x, ny = (float) worldNormal.y, nz = (float) worldNormal.z;
            for (int k = 0; k < 4; k++) {
                int i = flip ? (4 - k) % 4 : k;
                // Mapped points are made relative to the camera position. drawSchematic passes the
                // zero vector, so its points are left unchanged.
                Vec3 p = mapPoint.apply(c[i]).subtract(cam);
                vb.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                        .setColor(col, col, col, 255)
                        .setUv(tex.u(ts[i][0], ts[i][1]), tex.v(ts[i][0], ts[i][1]))
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(pose, nx, ny, nz);
            }
        }

        /**
         * Side faces along x give 0.6, along z 0.8, up 1.0 and down 0.5, and slanted normals blend
         * by squared components. (0.6, 0, 0.8) gives 0.36 × 0.6 + 0.64 × 0.8 = 0.728.
         */
        private static float shade(Vec3 n) {
            double up = n.y > 0 ? 1.0 : 0.5;
            return (float) (n.x * n.x * 0.6 + n.z * n.z * 0.8 + n.y * n.y * up);
        }
    }
}
