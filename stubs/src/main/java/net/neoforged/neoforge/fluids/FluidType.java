// Stand-in for NeoForge's FluidType (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.SoundAction;

/** Shared properties of a fluid; entities inside it call {@link #move}. */
public class FluidType {
    private final String descriptionId;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    /** Called for a living entity in this fluid each tick; true replaces the default movement. */
    public boolean move(FluidState state, LivingEntity entity, Vec3 movementVector, double gravity) {
        return false;
    }

    public static class Properties {
        private String descriptionId = "fluid";

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        /** Sounds are not played by the stand-in. */
        public Properties sound(SoundAction action, SoundEvent sound) {
            return this;
        }
    }
}
