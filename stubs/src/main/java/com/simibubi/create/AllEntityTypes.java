// Stand-in for Create's AllEntityTypes (host stand-in, written from the mod's calls).
package com.simibubi.create;

import com.simibubi.create.content.contraptions.ControlledContraptionEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, Create.ID);

    public static final DeferredHolder<EntityType<?>, EntityType<ControlledContraptionEntity>> CONTROLLED_CONTRAPTION =
            ENTITY_TYPES.register("controlled_contraption", () -> EntityType.Builder
                    .<ControlledContraptionEntity>of(ControlledContraptionEntity::new, MobCategory.MISC)
                    .sized(1, 1).clientTrackingRange(20).updateInterval(40)
                    .build("controlled_contraption"));
}
