// Stand-in for Minecraft's RenderSystem (host stand-in, written from the mod's calls): rendering is a no-op.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();

    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
    public static Matrix4f getProjectionMatrix() { return PROJECTION; }
}
