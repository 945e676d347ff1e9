/*
 * Static temperature helpers for circuits: ambient temperature from the biome, a ratio of power to
 * temperature rise, and the configuration switch for overheating.
 */
package io.github.galranex.voltworks.circuits;

import io.github.galranex.voltworks.VoltworksConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

// centralizes all temperature operations
public final class Thermal {
    private Thermal() {
    }

    public static final float STANDARD_TEMPERATURE = 22; // room "temperature"
    public static final float ABSOLUTE_ZERO = -273.15f;
    public static final int OVERHEAT_TICKS = 2;

    /**
     * A biome base temperature of 0.8 gives 0.8 * 13.65 + 7.1 = 18.02 °C.
     */
    public static float getAmbientTemperature(Level level, BlockPos pos) {
        // linear mapping of the biome base temperature to celsius
        return level.getBiome(pos).value().getBaseTemperature() * 13.65f + 7.1f;
    }

    /**
     * Power per degree above 22 °C, so 10 W at 42 °C gives 0.5; at exactly 22 °C the float
     * division yields infinity, or NaN for zero power.
     */
    public static float dissipationFactor(float power, float temperature) {
        return power / (temperature - STANDARD_TEMPERATURE);
    }

    public static boolean shouldOverheat() {
        return VoltworksConfig.overheating();
    }
}
