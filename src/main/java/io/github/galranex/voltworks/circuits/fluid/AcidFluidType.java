/*
 * Defines the acid fluid's still and flowing textures and its contact damage. Both tint hooks
 * return opaque white so the textures show uncoloured, and living entities moving through it are
 * hurt at random.
 */
package io.github.galranex.voltworks.circuits.fluid;

import com.simibubi.create.AllFluids;

import io.github.galranex.voltworks.Voltworks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

public class AcidFluidType extends AllFluids.TintedFluidType {
    /**
     * The damage type must exist in the level's damage type registry, or damageSource throws.
     */
    public static final ResourceKey<DamageType> ACID_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, Voltworks.asResource("acid"));

    public AcidFluidType(FluidType.Properties properties) {
        super(properties,
                Voltworks.asResource("block/acid_still"), Voltworks.asResource("block/acid_flow"));
    }

    @Override
    protected int getTintColor(FluidStack stack) {
        return 0xFFFFFFFF; // no tint
    }

    @Override
    protected int getTintColor(FluidState state, BlockAndTintGetter getter, BlockPos pos) {
        return 0xFFFFFFFF; // no tint
    }

    @Override
    public boolean move(FluidState state, LivingEntity entity, Vec3 movementVector, double gravity) {
        // nextInt(15) yields 0 to 14, so 0–9 skip and 10–14 hurt: a 5 in 15 chance per call of 2
        // damage, one heart.
        if (entity.level().getRandom().nextInt(15) < 10) return false;
        entity.hurt(damageSource(entity.level()), 2F);
        // Returning false after the hit leaves normal fluid movement in place.
        return false;
    }

    private static DamageSource damageSource(Level level) {
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(ACID_DAMAGE));
    }
}
