// Stand-in for Create's CKinetics (host stand-in, written from the mod's calls).
package com.simibubi.create.infrastructure.config;

import net.createmod.catnip.config.ConfigBase;

public class CKinetics extends ConfigBase {
    public final ConfigInt maxRotationSpeed = new ConfigInt("maxRotationSpeed", 256);
}
