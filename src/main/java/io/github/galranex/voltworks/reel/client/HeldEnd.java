package io.github.galranex.voltworks.reel.client;

import io.github.galranex.voltworks.reel.LyingEnd;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

/**
 * Geometry for a held plug/lug: turns a model-local point into eye space, reprojects an eye-space
 * point from one projection to another (keeping its NDC xy, taking depth from the target
 * projection), and converts eye-space points back to world positions.
 */
public final class HeldEnd {
    private HeldEnd() {}

    /** The model-local socket point (in pixels) of the plug (cord) or lug. */
    public static Vector3dc backPx(boolean cord) {
        return (cord ? LyingEnd.PLUG : LyingEnd.LUG).backPx();
    }

    /** A point 2 px outward from the socket along the insertion axis. */
    public static final float OUT_PX = 2f;

    /**
     * The result is backPx + backDir * OUT_PX; with a unit-length backDir the point lies exactly 2
     * px from the socket.
     */
    public static Vector3dc outPx(boolean cord) {
        LyingEnd.Lie lie = cord ? LyingEnd.PLUG : LyingEnd.LUG;
        return new Vector3d(lie.backDir()).mul(OUT_PX).add(lie.backPx());
    }

    /** A model-local point transformed by pose then modelView into EYE space meters (block-local). */
    public static Vector3f eye(Matrix4fc modelView, Matrix4fc pose, Vector3fc px) {
        // Pose is applied first, then modelView (modelView * pose). Pixels become meters by
        // dividing by 16, so (8, 8, 8) px maps to (0.5, 0.5, 0.5) before the transforms.
        return modelView.mul(pose, new Matrix4f())
                .transformPosition(px.x() / 16f, px.y() / 16f, px.z() / 16f, new Vector3f());
    }

    /** The NDC (x, y, z after the perspective divide) of an eye-space point under {@code projection}. */
    public static Vector3f ndc(Matrix4fc projection, Vector3fc eye) {
        Vector4f c = projection.transform(new Vector4f(eye, 1f));
        return new Vector3f(c.x / c.w, c.y / c.w, c.z / c.w);
    }

    /**
     * Reproject an eye-space point from {@code from} projection to {@code to} projection: keep its
     * captured NDC xy, take its depth instead from where {@code to} would place {@code (0,0,eye.z)},
     * then unproject through {@code to}'s inverse.
     */
    public static Vector3f reproject(Vector3fc eye, Matrix4fc from, Matrix4fc to) {
        Vector3f n = HeldEnd.ndc(from, eye);
        // Only eye.z feeds this depth, so the point's x and y cannot shift it; the point lands at
        // the NDC depth that {@code to} gives its eye distance.
        float z = HeldEnd.ndc(to, new Vector3f(0f, 0f, eye.z())).z;
        // Inverting {@code to} maps the mixed NDC point back into eye space, and the w divide
        // undoes the perspective.
        Vector4f u = to.invert(new Matrix4f()).transform(new Vector4f(n.x, n.y, z, 1f));
        return new Vector3f(u.x / u.w, u.y / u.w, u.z / u.w);
    }

    /** An eye-space point (the world-render frame, translated to block-local) as a world position. */
    public static Vector3d world(Vector3dc cam, Matrix4fc view, Vector3fc eye) {
        // The inverse view gives a camera-relative offset, and adding cam makes it an absolute
        // world position.
        Vector3f eyeW = view.invert(new Matrix4f()).transformPosition(eye, new Vector3f());
        return new Vector3d(cam).add(eyeW.x, eyeW.y, eyeW.z);
    }
}
