// Stand-in for Create's IControlContraption (host stand-in, written from the mod's calls).
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;

/** A block entity that drives a {@link ControlledContraptionEntity}. */
public interface IControlContraption {
    boolean isAttachedTo(AbstractContraptionEntity contraption);

    void attach(ControlledContraptionEntity contraption);

    void onStall();

    boolean isValid();

    BlockPos getBlockPosition();
}
