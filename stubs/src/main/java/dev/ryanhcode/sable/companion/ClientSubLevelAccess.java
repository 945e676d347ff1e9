// Stand-in for Sable's ClientSubLevelAccess (host stand-in, written from the mod's calls); never instantiated here.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface ClientSubLevelAccess extends SubLevelAccess {
    Pose3dc renderPose(float partialTick);
}
