// Stand-in for Sable's Pose3dc (host stand-in, written from the mod's calls).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

public interface Pose3dc {
    Vec3 transformPosition(Vec3 pos);

    Vec3 transformNormal(Vec3 normal);

    Vec3 transformPositionInverse(Vec3 pos);
}
