// Stand-in for catnip's SuperByteBuffer (host stand-in, written from the mod's calls).
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** A transformable model buffer. Nothing is drawn: transforms are accepted and ignored, renders are counted. */
public class SuperByteBuffer {
    /** How many times any buffer was rendered (runs may print it). */
    public static int renderCount;

    public SuperByteBuffer translate(Vec3 v) { return this; }
    public SuperByteBuffer rotateX(float radians) { return this; }
    public SuperByteBuffer rotateY(float radians) { return this; }
    public SuperByteBuffer rotateCentered(float radians, Direction axis) { return this; }
    public SuperByteBuffer rotateYCenteredDegrees(float degrees) { return this; }
    public SuperByteBuffer scaleZ(float s) { return this; }
    public SuperByteBuffer light(int light) { return this; }
    public SuperByteBuffer color(int r, int g, int b, int a) { return this; }
    public SuperByteBuffer disableDiffuse() { return this; }

    public void renderInto(PoseStack ms, VertexConsumer consumer) { renderCount++; }
}
