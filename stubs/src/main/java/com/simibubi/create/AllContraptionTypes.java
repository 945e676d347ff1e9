// Stand-in for Create's AllContraptionTypes (host stand-in, written from the mod's calls).
package com.simibubi.create;

import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.contraptions.bearing.BearingContraption;

import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllContraptionTypes {
    public static final DeferredRegister<ContraptionType> CONTRAPTION_TYPES =
            DeferredRegister.create(CreateRegistries.CONTRAPTION_TYPE, Create.ID);

    public static final DeferredHolder<ContraptionType, ContraptionType> BEARING =
            CONTRAPTION_TYPES.register("bearing", () -> new ContraptionType(BearingContraption::new));
}
