// Stand-in for Minecraft's GameEvent; game events are not listened to here (host stand-in, written from the mod's calls).
package net.minecraft.world.level.gameevent;

public record GameEvent(String name) {
    public static final GameEvent BLOCK_CHANGE = new GameEvent("block_change");
    public static final GameEvent BLOCK_PLACE = new GameEvent("block_place");
    public static final GameEvent BLOCK_DESTROY = new GameEvent("block_destroy");
    public static final GameEvent BLOCK_ACTIVATE = new GameEvent("block_activate");
    public static final GameEvent BLOCK_DEACTIVATE = new GameEvent("block_deactivate");
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");
    public static final GameEvent ENTITY_INTERACT = new GameEvent("entity_interact");
}
