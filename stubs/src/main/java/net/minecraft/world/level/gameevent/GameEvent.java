// Stand-in for Minecraft's GameEvent; game events are not listened to here (host stand-in, written from the mod's calls).
package net.minecraft.world.level.gameevent;

public record GameEvent(String name) {
    public static final GameEvent BLOCK_CHANGE = new GameEvent("block_change");
}
