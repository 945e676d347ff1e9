// Stand-in for Electro Energetics' ClampMeterItem (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.clamp_meter;

import com.george_vi.electroenergetics.client.ElectricPropertiesOverlay;

import net.minecraft.world.item.Item;

/** Measures the current in a wire (ClampMeterWireInteractionBehaviour); shows it on the overlay's ammeter. */
public class ClampMeterItem extends Item {
    public ClampMeterItem(Properties properties) {
        super(properties);
    }

    public void setMetering(float amperage) {
        ElectricPropertiesOverlay.INSTANCE.setAmmeter(amperage);
    }
}
