// Stand-in for Minecraft's SimpleSoundInstance (host stand-in, written from the mod's calls): sound is not played, only recorded.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    public final SoundEvent event;
    public final float volume;
    public final float pitch;

    public SimpleSoundInstance(SoundEvent event, float volume, float pitch) {
        this.event = event;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, volume, pitch);
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch) {
        return forUI(event, pitch, 0.25f);
    }

    @Override
    public ResourceLocation getLocation() {
        return event.getLocation();
    }
}
