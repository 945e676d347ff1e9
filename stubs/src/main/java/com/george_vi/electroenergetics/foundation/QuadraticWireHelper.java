// Stand-in for Electro Energetics' QuadraticWireHelper (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.foundation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Points along a wire hanging as a parabola between two ends. */
public final class QuadraticWireHelper {
    private QuadraticWireHelper() {
    }

    /** Points about every half block, the last segment scaled to end exactly at {@code to}. */
    public static List<Vec3> cablePoints(Vec3 from, Vec3 to, float sag) {
        return points(from, to, sag, Math.max(2, (int) Math.ceil(from.distanceTo(to) * 2)));
    }

    /** Points at whole half-block steps; the last segment may be short. */
    public static List<Vec3> cablePointsRaw(Vec3 from, Vec3 to, float sag) {
        return points(from, to, sag, Math.max(2, (int) Math.floor(from.distanceTo(to) * 2) + 1));
    }

    private static List<Vec3> points(Vec3 from, Vec3 to, float sag, int segments) {
        List<Vec3> out = new ArrayList<>(segments + 1);
        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            out.add(from.lerp(to, t).subtract(0, 4 * sag * t * (1 - t), 0));
        }
        return out;
    }
}
