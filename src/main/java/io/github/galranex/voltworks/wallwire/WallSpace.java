package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Sable-aware environment queries. */
public final class WallSpace {
    private WallSpace() {}

    /** The sub-level containing {@code pos}, or {@code null} when it is in the world. */
    @Nullable
    public static SubLevelAccess subLevel(Level level, BlockPos pos) {
        return SableCompanion.INSTANCE.getContaining(level, pos);
    }

    /** Whether two positions are in the same space (both in the world, or in the same sub-level). */
    public static boolean sameSpace(Level level, BlockPos a, BlockPos b) {
        SubLevelAccess sa = subLevel(level, a);
        SubLevelAccess sb = subLevel(level, b);
        // A null sub-level means the world, so two nulls match; two sub-levels match only by equal
        // unique id.
        return sa == null ? sb == null : sb != null && sa.getUniqueId().equals(sb.getUniqueId());
    }

    /** Local → world coordinates. */
    public static Vec3 toWorld(Level level, Vec3 pos) {
        return SableCompanion.INSTANCE.projectOutOfSubLevel(level, pos);
    }

    /** World distance between two local-space positions (each projected through its own sub-level). */
    public static double distance(Level level, Vec3 a, Vec3 b) {
        return Math.sqrt(SableCompanion.INSTANCE.distanceSquaredWithSubLevels(level, a, b));
    }

    /** Global position of a CEE node; the centre of its source block when it has no local position. */
    public static Vec3 nodePos(Level level, InWorldNode node) {
        Vec3 local = node.getLocalPosition(level);
        return local == null ? node.sourcePos().getCenter() : node.toGlobalPosNoSable(local, level);
    }

    /**
     * The pose to render a route standing on {@code pos} with: the interpolated render pose
     * for a client sub-level, otherwise the logical pose. {@code null} when not in a sub-level.
     */
    @Nullable
    public static Pose3dc renderPose(Level level, BlockPos pos, float partialTick) {
        SubLevelAccess sub = subLevel(level, pos);
        // Client sub-levels use the pose interpolated for partialTick; other sub-levels use the
        // logical pose.
        if (sub instanceof ClientSubLevelAccess client) return client.renderPose(partialTick);
        return sub == null ? null : sub.logicalPose();
    }

    /**
     * A null pose, as renderPose gives outside sub-levels, leaves the position unchanged.
     */
    public static Vec3 toWorld(@Nullable Pose3dc pose, Vec3 pos) {
        return pose == null ? pos : pose.transformPosition(pos);
    }

    /** Local direction → world, rotation only — for face normals, which must not translate. */
    public static Vec3 rotate(@Nullable Pose3dc pose, Vec3 normal) {
        return pose == null ? normal : pose.transformNormal(normal);
    }

    /** World → local coordinates, through the inverse pose. */
    public static Vec3 toLocal(@Nullable Pose3dc pose, Vec3 pos) {
        return pose == null ? pos : pose.transformPositionInverse(pos);
    }

    /** Axis-aligned world-space box bounding {@code box} transformed by the pose. */
    public static AABB toWorld(@Nullable Pose3dc pose, AABB box) {
        if (pose == null) return box;
        AABB out = null;
        // Bits 0, 1 and 2 of i pick max X, Y and Z, so i = 5 is (maxX, minY, maxZ). Under rotation
        // the result is larger than the box.
        for (int i = 0; i < 8; i++) {
            Vec3 c = pose.transformPosition(new Vec3(
                    (i & 1) == 0 ? box.minX : box.maxX,
                    (i & 2) == 0 ? box.minY : box.maxY,
                    (i & 4) == 0 ? box.minZ : box.maxZ
            ));
            // A zero-size box at the corner, grown by minmax to enclose all eight.
            AABB p = new AABB(c, c);
            out = out == null ? p : out.minmax(p);
        }
        return out;
    }
}
