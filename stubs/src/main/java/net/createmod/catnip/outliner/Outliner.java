// Stand-in for catnip's Outliner (host stand-in, written from the mod's calls).
package net.createmod.catnip.outliner;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Keeps the latest outline shown per slot (runs may read them). Nothing is drawn. */
public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, Outline> outlines = new HashMap<>();

    public static Outliner getInstance() { return INSTANCE; }

    public Outline.OutlineParams showLine(Object slot, Vec3 start, Vec3 end) {
        return put(slot, new Outline(start, end, null));
    }

    public Outline.OutlineParams showAABB(Object slot, AABB box) {
        return put(slot, new Outline(null, null, box));
    }

    private Outline.OutlineParams put(Object slot, Outline outline) {
        Outline old = outlines.get(slot);
        if (old != null) {
            outline.params.lineWidth = old.params.lineWidth;
            outline.params.color = old.params.color;
            outline.params.lineNormals = old.params.lineNormals;
        }
        outlines.put(slot, outline);
        return outline.params;
    }

}
