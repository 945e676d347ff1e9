// Stand-in for Minecraft's ParticleTypes (host stand-in, written from the mod's calls): registered plain objects.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    /**
     * No codec or stream codec is attached here, unlike Minecraft's dust particle type.
     */
    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "dust", new ParticleType<>(false));

    private static SimpleParticleType simple(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(false));
    }
}
