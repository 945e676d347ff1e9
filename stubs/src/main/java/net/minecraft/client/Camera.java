// Stand-in for Minecraft's Camera (host stand-in, written from the mod's calls): sits at the player's eyes.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;

    /** Stand-in: moves the camera to the entity's eyes (called by Minecraft each tick and render). */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        if (entity == null) return;
        position = entity.getEyePosition(partialTick);
        xRot = entity.getXRot();
        yRot = entity.getYRot();
    }

    public Vec3 getPosition() { return position; }
    public BlockPos getBlockPosition() { return BlockPos.containing(position); }
    public Entity getEntity() { return entity; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }

    private Vec3 forward() {
        return Vec3.directionFromRotation(xRot, yRot);
    }


    /**
     * The game derives this plane from the FOV option and the window's aspect ratio; this stub
     * fixes a 70-degree view (tan of 35 degrees) and a 16:9 ratio.
     */
    public NearPlane getNearPlane() {
        Vec3 f = forward().scale(0.05);
        Vec3 left = Vec3.directionFromRotation(0, yRot - 90).scale(0.05 * 16 / 9.0 * Math.tan(Math.toRadians(35)) * 2);
        Vec3 up = Vec3.directionFromRotation(xRot - 90, yRot).scale(0.05 * Math.tan(Math.toRadians(35)));
        return new NearPlane(f, left, up);
    }

    public static class NearPlane {
        private final Vec3 forward, left, up;

        NearPlane(Vec3 forward, Vec3 left, Vec3 up) {
            this.forward = forward;
            this.left = left;
            this.up = up;
        }

        public Vec3 getPointOnPlane(float x, float y) {
            return forward.add(up.scale(y)).subtract(left.scale(x));
        }
    }
}
