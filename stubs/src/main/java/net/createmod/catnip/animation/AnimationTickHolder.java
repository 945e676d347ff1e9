// Stand-in for catnip's AnimationTickHolder (host stand-in, written from the mod's calls).
package net.createmod.catnip.animation;

/** No frames are drawn here, so the partial tick is always a whole tick. */
public class AnimationTickHolder {
    public static float getPartialTicks() { return 1f; }
}
