// Stand-in for Minecraft's SoundManager (host stand-in, written from the mod's calls): records what was played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    public void stop(SoundInstance sound) {}
}
