/*
 * Registers the two entity types, the loose cable end and the power strip entity, both in the MISC
 * category so they never count toward mob spawning limits.
 */
package io.github.galranex.voltworks.registry;

import io.github.galranex.voltworks.cord.PowerStripEntity;
import io.github.galranex.voltworks.reel.CableEndEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Voltworks entity types. */
public final class VoltworksEntities { private VoltworksEntities() {}

    /**
     * Both types are tracked by clients within 10 chunks and send position updates every tick.
     * Only the cable end also enables velocity updates, so clients receive its motion as well as
     * its position. The string given to build is the data-fixer lookup id and matches each
     * registry name.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "voltworks");

    /** A loose cable end. */
    public static final DeferredHolder<EntityType<?>, EntityType<CableEndEntity>> CABLE_END =
        ENTITIES.register("cable_end", () -> EntityType.Builder
            .<CableEndEntity>of(CableEndEntity::new, MobCategory.MISC)
            .sized(0.3f, 0.2f)
            .clientTrackingRange(10).updateInterval(1).setShouldReceiveVelocityUpdates(true)
            .build("cable_end"));

    /** Power strip entity. */
    public static final DeferredHolder<EntityType<?>, EntityType<PowerStripEntity>> POWER_STRIP =
        ENTITIES.register("power_strip", () -> EntityType.Builder
            .<PowerStripEntity>of(PowerStripEntity::new, MobCategory.MISC)
            .sized(0.9f, 0.25f)
            .clientTrackingRange(10).updateInterval(1)
            .build("power_strip"));

    /**
     * Must be called during mod construction, before the entity type registry event, or both
     * holders stay unbound.
     */
    public static void register(IEventBus bus) { ENTITIES.register(bus); }
}
