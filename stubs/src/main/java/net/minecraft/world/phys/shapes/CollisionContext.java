// Stand-in for Minecraft's CollisionContext (host stand-in, written from the mod's calls).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    boolean isDescending();

    static CollisionContext empty() { return of(null); }
    static CollisionContext of(Entity entity) { return () -> false; }
}
