// Stand-in for Create's ContraptionType (host stand-in, written from the mod's calls).
package com.simibubi.create.api.contraption;

import java.util.function.Supplier;

import com.simibubi.create.content.contraptions.Contraption;

/** A kind of contraption; registered so saved and synced contraptions can be made again from their type id. */
public final class ContraptionType {
    public final Supplier<? extends Contraption> factory;

    public ContraptionType(Supplier<? extends Contraption> factory) {
        this.factory = factory;
    }
}
