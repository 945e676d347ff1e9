// Stand-in for Minecraft's SoundType; sounds are no-ops (host stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType(1, 1, null, null, null, null, null);
    public static final SoundType WOOD = new SoundType(1, 1, null, null, null, null, null);
    public static final SoundType METAL = new SoundType(1, 1.5F, null, null, null, null, null);
    public static final SoundType NETHERITE_BLOCK = new SoundType(1, 1, null, null, null, null, null);
    public static final SoundType GLASS = new SoundType(1, 1, null, null, null, null, null);
    public static final SoundType WOOL = new SoundType(1, 1, null, null, null, null, null);
    public static final SoundType COPPER = new SoundType(1, 1, null, null, null, null, null);

    public final float volume, pitch;
    /**
     * No getters read these events here, unlike vanilla SoundType with getBreakSound,
     * getPlaceSound and the like.
     */
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume; this.pitch = pitch; this.breakSound = breakSound; this.stepSound = stepSound;
        this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }
}
