// Stand-in for Create's AllConfigs (host stand-in, written from the mod's calls).
package com.simibubi.create.infrastructure.config;

public class AllConfigs {
    private static final CServer SERVER = new CServer();

    public static CServer server() { return SERVER; }
}
