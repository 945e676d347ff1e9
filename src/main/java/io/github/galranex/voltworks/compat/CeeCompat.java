package io.github.galranex.voltworks.compat;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side bridge to Electro Energetics' wire picking. The host keeps only the targeted
 * connection point; the exact world position of a picked wall wire is kept here, beside it.
 */
public final class CeeCompat {
    private static @Nullable Vec3 targetedPos;

    private CeeCompat() {}

    /** Records the exact hit position of the wire picked this tick. */
    public static void setTargetedPos(@Nullable Vec3 pos) {
        targetedPos = pos;
    }
}
