// Stand-in for Create's AllBlockEntityTypes (host stand-in, written from the mod's calls).
package com.simibubi.create;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllBlockEntityTypes {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Create.ID);

    /**
     * Only the shaft may use this type here; in Create it also serves cogwheels and large
     * cogwheels.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KineticBlockEntity>> SIMPLE_KINETIC =
            BLOCK_ENTITY_TYPES.register("simple_kinetic", () -> BlockEntityType.Builder
                    .of((pos, state) -> new KineticBlockEntity(AllBlockEntityTypes.SIMPLE_KINETIC.get(), pos, state),
                            new Block[]{AllBlocks.SHAFT.get()})
                    .build(null));
}
