// Stand-in for Minecraft's Abilities (host stand-in, written from the mod's calls).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
}
