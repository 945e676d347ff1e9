// Stand-in for Minecraft's ParticleType (host stand-in, written from the mod's calls).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {}
}
