// Stand-in for Minecraft's GameType (host stand-in, written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isCreative() { return this == CREATIVE; }
    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }
    /**
     * Never sets flying, which the game also sets here.
     */
    public void updatePlayerAbilities(Abilities a) {
        a.instabuild = this == CREATIVE;
        a.mayfly = a.invulnerable = this == CREATIVE || this == SPECTATOR;
        a.mayBuild = this != ADVENTURE && this != SPECTATOR;
    }
}
