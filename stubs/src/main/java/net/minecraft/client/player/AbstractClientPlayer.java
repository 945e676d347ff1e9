// Stand-in for Minecraft's AbstractClientPlayer (host stand-in, written from the mod's calls).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
        this.clientLevel = level;
    }
}
