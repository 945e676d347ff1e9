// Stand-in for NeoForge's Dist (host stand-in, written from the mod's calls).
package net.neoforged.api.distmarker;

/** Physical side. The stand-in runs both in one process. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
