// Stand-in for Minecraft's ParticleOptions (host stand-in, written from the mod's calls).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
