// Stand-in for Minecraft's Frustum (host stand-in, written from the mod's calls): everything is visible.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
