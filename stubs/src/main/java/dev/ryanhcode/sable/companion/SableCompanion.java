// Stand-in for Sable's companion API (host stand-in, written from the mod's calls): there are no sub-levels.
package dev.ryanhcode.sable.companion;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface SableCompanion {
    SableCompanion INSTANCE = new SableCompanion() {};

    default SubLevelAccess getContaining(Level level, BlockPos pos) {
        return null;
    }

    default Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        return pos;
    }

    default double distanceSquaredWithSubLevels(Level level, Vec3 a, Vec3 b) {
        return a.distanceToSqr(b);
    }
}
