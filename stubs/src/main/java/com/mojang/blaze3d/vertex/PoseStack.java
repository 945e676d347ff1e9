// Stand-in for Minecraft's PoseStack (host stand-in, written from the mod's calls): a real matrix stack.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        // Minecraft leaves the normal matrix alone for a uniform scale and only flips signs if a
        // factor is negative, but this stub divides it by each factor, so uniform scales also
        // resize normals.
        if (x != 0 && y != 0 && z != 0) p.normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void mulPose(Quaternionf q) {
        Pose p = last();
        p.pose.rotate(q);
        p.normal.rotate(q);
    }

    public void mulPose(Matrix4f m) {
        Pose p = last();
        p.pose.mul(m);
        p.normal.mul(new Matrix3f(m));
    }

    public void rotateAround(Quaternionf q, float x, float y, float z) {
        Pose p = last();
        p.pose.rotateAround(q, x, y, z);
        p.normal.rotate(q);
    }

    public void pushPose() { stack.addLast(last().copy()); }
    public void popPose() { stack.removeLast(); }
    public Pose last() { return stack.getLast(); }
    public boolean clear() { return stack.size() == 1; }
}
