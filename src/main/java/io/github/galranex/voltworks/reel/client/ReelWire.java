package io.github.galranex.voltworks.reel.client;

import com.george_vi.electroenergetics.client.WireRenderer;
import com.george_vi.electroenergetics.foundation.QuadraticWireHelper;
import com.george_vi.electroenergetics.simulation.WireType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.galranex.voltworks.reel.CablePath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/// Point lists and segment rendering for cords drawn outside the wire renderer.
public final class ReelWire {
    private ReelWire() {}

    /// A sagged curve from `from` to `to`, with points below `floor` raised to it.
    public static List<Vec3> points(WireType type, Vec3 from, Vec3 to, float sag, double floor) {
        var raw = type.shouldScaleLast()
            ? QuadraticWireHelper.cablePoints(from, to, sag)
            : QuadraticWireHelper.cablePointsRaw(from, to, sag);
        var out = new ArrayList<Vec3>(raw.size() + 2);
        // The exact end points are added, so the curve meets both ends. Neither end is raised to
        // the floor.
        out.add(from);
        for (var p : raw) {
            // Curve points within 1e-4 of `from` are dropped. This avoids a zero-length first
            // segment next to the added start.
            if (p.distanceToSqr(from) > 1e-8) {
                out.add(p.y < floor ? new Vec3(p.x, floor, p.z) : p);
            }
        }
        out.add(to);
        return out;
    }

    /// The cord path from CablePath between the two ends and their directions,
    /// kept above the terrain and above `floor`; the `reel` block and the block
    /// at `from` are ignored by the terrain check.
    public static List<Vec3> points(Vec3 from, Vec3 fromOut, Vec3 to, Vector3dc out, double run, float dip, double floor, BlockGetter level, BlockPos reel) {
        var points = new ArrayList<Vec3>();
        // The reel block and the block containing `from` are both skipped, so the cord can leave
        // its own block.
        var ground = terrain(level, floor, reel, BlockPos.containing(from));
        for (var p : CablePath.points(new Vector3d(from.x, from.y, from.z), new Vector3d(fromOut.x, fromOut.y, fromOut.z),
                CablePath.RUN, new Vector3d(to.x, to.y, to.z), out, run,
                CablePath.sagDepth(from.distanceTo(to), dip), ground)) {
            points.add(new Vec3(p.x, p.y, p.z));
        }
        return points;
    }

    /// Lowest height allowed at a point: just above the collision top of the
    /// block there or the one below, but never below `flat`. Blocks in `skip`
    /// are ignored.
    public static CablePath.Floor terrain(BlockGetter level, double flat, BlockPos... skip) {
        return (x, y, z) -> {
            var at = BlockPos.containing(x, y, z);
            double top = Double.NEGATIVE_INFINITY;
            for (var q : new BlockPos[] { at, at.below() }) {
                // A skipped block is passed over, so the block below can still set the height.
                if (Arrays.asList(skip).contains(q)) { continue; }
                var shape = level.getBlockState(q).getCollisionShape(level, q);
                if (!shape.isEmpty()) {
                    // The first block with a shape wins, and the block at the point takes
                    // precedence over the one below.
                    top = q.getY() + shape.max(Direction.Axis.Y);
                    break;
                }
            }
            // 1/16 above the collision top: a slab top at 64.5 gives 64.5625. With no shape, top
            // stays negative infinity and only `flat` applies.
            double lowest = top + 0.0625;
            // A point already above the terrain gets no terrain limit, only `flat`.
            return Math.max(flat, y < lowest ? lowest : Double.NEGATIVE_INFINITY);
        };
    }

    /// Draws the wire type's model as one lit segment between each pair of points.
    public static void render(List<Vec3> points, PoseStack pose, MultiBufferSource buffer, WireType type, BlockAndTintGetter level) {
        if (points.size() < 2) { return; }
        var vb = buffer.getBuffer(type.renderType());
        for (int i = 0; i + 1 < points.size(); i++) {
            var a = points.get(i);
            var b = points.get(i + 1);
            double len = a.distanceTo(b);
            // Near-zero segments would give undefined angles, so they are skipped.
            if (len < 1.0e-5) { continue; }
            var pa = BlockPos.containing(a);
            var pb = BlockPos.containing(b);
            // A segment that crosses blocks takes the brighter of the two lights at its ends.
            int light = pa.equals(pb)
                ? LevelRenderer.getLightColor(level, pa)
                : WireRenderer.maxLightLevel(LevelRenderer.getLightColor(level, pa),
                    LevelRenderer.getLightColor(level, pb));
            var sbb = CachedBuffers.partial(type.getModel(), Blocks.ANDESITE.defaultBlockState());
            sbb.translate(a);
            // Yaw from the horizontal direction, then pitch from the rise over the horizontal run.
            // The model points along +z.
            sbb.rotateY((float) Mth.atan2(b.x - a.x, b.z - a.z));
            sbb.rotateX(-(float) Mth.atan2(b.y - a.y, Math.hypot(b.x - a.x, b.z - a.z)));
            // Stretch the model along the segment, with a little overlap.
            sbb.scaleZ((float) (len * 2) + 0.02f);
            sbb.light(light).renderInto(pose, vb);
        }
    }
}
