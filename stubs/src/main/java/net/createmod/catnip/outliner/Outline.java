// Stand-in for catnip's Outline (host stand-in, written from the mod's calls).
package net.createmod.catnip.outliner;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** An outline shown on the client: a line between two points or a box. Drawing is a no-op. */
public class Outline {
    public final Vec3 from;
    public final Vec3 to;
    public final AABB box;
    protected final OutlineParams params = new OutlineParams();

    public Outline(Vec3 from, Vec3 to, AABB box) {
        this.from = from;
        this.to = to;
        this.box = box;
    }

    public static class OutlineParams {
        public float lineWidth = 1 / 32f;
        public int color = 0xFFFFFF;
        public boolean lineNormals = true;

        public OutlineParams lineWidth(float width) { lineWidth = width; return this; }
        public OutlineParams colored(int color) { this.color = color; return this; }
        public OutlineParams disableLineNormals() { lineNormals = false; return this; }
    }
}
