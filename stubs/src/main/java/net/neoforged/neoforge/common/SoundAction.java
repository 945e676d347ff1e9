// Stand-in for NeoForge's SoundAction (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.common;

/** A named fluid sound slot. */
public record SoundAction(String name) {
    public static SoundAction get(String name) {
        return new SoundAction(name);
    }
}
