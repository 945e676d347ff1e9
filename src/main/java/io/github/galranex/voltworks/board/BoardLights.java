/*
 * Gives the light level a placed circuit part emits: light bulbs scale their stored value by 15,
 * lit neon bulbs give 7, everything else gives 0.
 */
package io.github.galranex.voltworks.board;

import io.github.galranex.voltworks.circuits.components.Component;
import io.github.galranex.voltworks.circuits.components.LightBulbComponent;
import io.github.galranex.voltworks.circuits.components.NeonBulbComponent;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

/**
 * Light level a circuit part emits.
 */
public final class BoardLights {
    private BoardLights() {
    }

    public static int lightOf(PlacedComponent placed) {
        if (placed.component instanceof LightBulbComponent) {
            // For example, a value of 0.5 gives round(7.5) = 8; a bulb without this data gives 0.
            return placed.data(Component.FloatPair.class).map(d -> Math.round(d.value() * 15)).orElse(0);
        }
        // Checks that the part carries the lit property before reading it.
        if (placed.has(NeonBulbComponent.LIT) && placed.get(NeonBulbComponent.LIT)) {
            return 7;
        }
        return 0;
    }
}
