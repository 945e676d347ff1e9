// Stand-in for Minecraft's SoundInstance (host stand-in, written from the mod's calls).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
}
