package io.github.galranex.voltworks.wallwire;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One cell of a wall-carried wire's route, on a 16-pixel grid: one block, the face that carries the wire, and the pixel on that face.
 * {@code px,py,pz} are the block-relative pixel coordinates; the one on the face axis holds the layer next to the face.
 */
public record WallCell(BlockPos pos, Direction face, int px, int py, int pz) {

    /** How far the drawn wire is lifted off the face, so it does not z-fight with it. */
    public static final double LIFT = 0.01;

    public WallCell {
        // The copy stops a mutable position passed in from changing the cell afterwards.
        pos = pos.immutable();
    }

    /** Snaps the face-axis coordinate of {@code p} onto the block's outermost layer on {@code face}. */
    public static WallCell of(BlockPos pos, Direction face, int[] p) {
        int[] q = p.clone();
        // Axis ordinals X=0, Y=1, Z=2 index p; for example, face EAST on {3,7,9} gives {15,7,9}.
        q[face.getAxis().ordinal()] = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 15 : 0;
        return new WallCell(pos, face, q[0], q[1], q[2]);
    }

    /** The cell for a world pixel on {@code face}. */
    public static WallCell ofPixel(int x, int y, int z, Direction face) {
        // The shift and mask floor toward negative infinity, so world pixel x = -1 lands in block
        // -1 at pixel 15.
        return new WallCell(new BlockPos(x >> 4, y >> 4, z >> 4), face, x & 15, y & 15, z & 15);
    }

    /** Where a hit falls on the grid. {@code face} is the hit's own direction, and every coordinate is clamped into {@code [0,15]} so a
     * border hit cannot address a neighbouring block. */
    public static WallCell fromHit(BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        Direction face = hit.getDirection();
        Vec3 local = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
        int[] p = {pixel(local.x), pixel(local.y), pixel(local.z)};
        int axis = face.getAxis().ordinal();
        // the face layer is the pixel just inside the hit face, clamped into the block
        int layer = (int) Math.round(face.getAxis().choose(local.x, local.y, local.z) * 16);
        // A hit on an EAST face at local x 1.0 gives layer 16, so the pixel is 15; on a WEST face
        // at x 0.0 it is 0.
        p[axis] = Mth.clamp(face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? layer - 1 : layer, 0, 15);
        return new WallCell(pos, face, p[0], p[1], p[2]);
    }

    private static int pixel(double v) {
        return Mth.clamp(Mth.floor(v * 16), 0, 15); // a hit on the far boundary gives 15, not 16 (which belongs to the neighbour block)
    }

    /** The cell's pixel in world pixel coordinates. */
    public int[] worldPixel() {
        return new int[]{pos.getX() * 16 + px, pos.getY() * 16 + py, pos.getZ() * 16 + pz};
    }

    /** The {@code {x, y, z}} block-relative pixel. */
    public int[] pixels() {
        return new int[]{px, py, pz};
    }

    /** The point the wire is drawn at: the pixel's center, moved on the face axis to the outer side of its layer and {@code lift}
     * further out along {@code face}. */
    public Vec3 point(double lift) {
        double[] c = {(px + 0.5) / 16, (py + 0.5) / 16, (pz + 0.5) / 16};
        int axis = face.getAxis().ordinal();
        boolean positive = face.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        int layer = pixels()[axis];
        // On a positive face the point sits on the layer's outer side: layer 15 gives 16/16 +
        // lift, which is 1.01 with LIFT.
        c[axis] = positive ? (layer + 1) / 16.0 + lift : layer / 16.0 - lift;
        return new Vec3(pos.getX() + c[0], pos.getY() + c[1], pos.getZ() + c[2]);
    }

    /** The draw point lifted by {@link #LIFT}. */
    public Vec3 point() {
        return point(LIFT);
    }

    /** True when the cell sits on the outermost pixel layer of its block on the face axis. */
    public boolean onBlockFace() {
        return pixels()[face.getAxis().ordinal()] == (face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 15 : 0);
    }

    /** The block in front of the cell: the neighbour across {@code face} for a cell on the block face, otherwise the cell's own
     * block. */
    public BlockPos front() {
        return onBlockFace() ? pos.relative(face) : pos;
    }

    /** Pack into a block-local value (3-bit face value + 4-bit px/py/pz), so a route ships as {@code (BlockPos.asLong, short)} pairs.
     * Inverse of {@link #unpack} on the same {@code pos}. */
    public int packLocal() {
        // The face (0 to 5) takes bits 12 to 14 and each pixel four bits; face 5 with pixel
        // (15,0,3) packs to 0x5F03.
        return face.get3DDataValue() << 12 | px << 8 | py << 4 | pz;
    }

    public static WallCell unpack(long posLong, int local) {
        // The & 7 keeps only the three face bits.
        return new WallCell(BlockPos.of(posLong), Direction.from3DDataValue(local >> 12 & 7),
            local >> 8 & 15, local >> 4 & 15, local & 15);
    }

    /** Manhattan distance to {@code o} in whole pixels, measured between the unlifted draw points. */
    public int manhattan(WallCell o) {
        Vec3 a = point(0), b = o.point(0);
        // Rounding absorbs floating-point error, since draw points sit on sixteenths of a block.
        return (int) Math.round((Math.abs(a.x - b.x) + Math.abs(a.y - b.y) + Math.abs(a.z - b.z)) * 16);
    }
}
