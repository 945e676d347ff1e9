// Stand-in for Minecraft's DamageSources (host stand-in, written from the mod's calls).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    private final Registry<DamageType> registry;

    public DamageSources(RegistryAccess access) { this.registry = access.<DamageType>registry(Registries.DAMAGE_TYPE).orElse(null); }

    /** The registry's holder when the type is there, else a direct holder named after the key. */
    public Holder<DamageType> holder(ResourceKey<DamageType> key) {
        if (registry != null) {
            var h = registry.getHolder(key);
            if (h.isPresent()) return h.get();
        }
        return Holder.direct(new DamageType(key.location().getPath()));
    }
    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity e) { return new DamageSource(holder(key), e); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource(holder(DamageTypes.EXPLOSION), direct, causing); }
}
