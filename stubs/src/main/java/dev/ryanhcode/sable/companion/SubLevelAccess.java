// Stand-in for Sable's SubLevelAccess (host stand-in, written from the mod's calls); never instantiated here.
package dev.ryanhcode.sable.companion;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface SubLevelAccess {
    UUID getUniqueId();

    Pose3dc logicalPose();
}
