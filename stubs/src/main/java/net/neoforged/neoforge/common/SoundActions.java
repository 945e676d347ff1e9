// Stand-in for NeoForge's SoundActions (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.common;

/** The fluid sound slots the mod names. */
public final class SoundActions {
    private SoundActions() {
    }

    public static final SoundAction BUCKET_FILL = SoundAction.get("bucket_fill");
    public static final SoundAction BUCKET_EMPTY = SoundAction.get("bucket_empty");
}
