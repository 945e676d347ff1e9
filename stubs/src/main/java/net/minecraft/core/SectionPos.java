// Stand-in for Minecraft's SectionPos (host stand-in, written from the mod's calls).
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }
    public static SectionPos of(BlockPos p) { return of(blockToSectionCoord(p.getX()), blockToSectionCoord(p.getY()), blockToSectionCoord(p.getZ())); }
    public static SectionPos of(Position p) {
        return of(blockToSectionCoord(p.x()), blockToSectionCoord(p.y()), blockToSectionCoord(p.z()));
    }
    public static int blockToSectionCoord(int c) { return c >> 4; }
    public static int blockToSectionCoord(double c) { return floor(c) >> 4; }
    public static int sectionToBlockCoord(int c) { return c << 4; }
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFF) << 42 | ((long) z & 0x3FFFFF) << 20 | ((long) y & 0xFFFFF);
    }
    public long asLong() { return asLong(getX(), getY(), getZ()); }
}
