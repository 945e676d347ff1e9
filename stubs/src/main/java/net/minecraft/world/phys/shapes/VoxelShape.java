// Stand-in for Minecraft's VoxelShape (host stand-in, written from the mod's calls): a plain list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return new ArrayList<>(boxes); }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.minmax(b);
        return out;
    }
    public double min(Direction.Axis a) {
        return boxes.stream().mapToDouble(b -> b.min(a)).min().orElse(Double.POSITIVE_INFINITY);
    }
    public double max(Direction.Axis a) {
        return boxes.stream().mapToDouble(b -> b.max(a)).max().orElse(Double.NEGATIVE_INFINITY);
    }
    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList());
    }

    /** First hit of the segment from→to on this shape placed at pos; a start inside counts as a hit there. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 d = to.subtract(from);
        if (d.lengthSqr() < 1.0E-7) return null;
        for (AABB b : boxes) {
            if (b.move(pos).contains(from)) {
                return new BlockHitResult(from, Direction.getNearest(d.x, d.y, d.z).getOpposite(), pos, true);
            }
        }
        return AABB.clip(boxes, from, to, pos);
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
