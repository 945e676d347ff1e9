// Stand-in for Create's CServer (host stand-in, written from the mod's calls).
package com.simibubi.create.infrastructure.config;

import net.createmod.catnip.config.ConfigBase;

public class CServer extends ConfigBase {
    public final CKinetics kinetics = new CKinetics();
}
