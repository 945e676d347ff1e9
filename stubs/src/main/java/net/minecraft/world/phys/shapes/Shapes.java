// Stand-in for Minecraft's Shapes (host stand-in, written from the mod's calls).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {}

    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static final double EPSILON = 1.0E-7;

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(x1, y1, z1, x2, y2, z2);
    }
    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x2 - x1 < EPSILON || y2 - y1 < EPSILON || z2 - z1 < EPSILON) return EMPTY;
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }
    public static VoxelShape create(AABB b) { return create(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ); }
    /**
     * This stub joins the two box lists as they are, keeping overlaps and duplicates, whereas
     * Minecraft merges them into one optimized voxel shape.
     */
    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;
        List<AABB> all = new ArrayList<>(a.boxes);
        all.addAll(b.boxes);
        return new VoxelShape(all);
    }
    public static VoxelShape or(VoxelShape a, VoxelShape... rest) {
        VoxelShape out = a;
        for (VoxelShape s : rest) out = or(out, s);
        return out;
    }

}
