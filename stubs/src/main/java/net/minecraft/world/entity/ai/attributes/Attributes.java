// Stand-in for Minecraft's Attributes: fixed default values (host stand-in, written from the mod's calls).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = make("player.block_interaction_range", 4.5);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = make("player.entity_interaction_range", 3.0);
    public static final Holder<Attribute> MAX_HEALTH = make("generic.max_health", 20.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = make("generic.movement_speed", 0.1);

    private static Holder<Attribute> make(String id, double def) { return Holder.direct(new Attribute("attribute.name." + id, def) {}); }
}
