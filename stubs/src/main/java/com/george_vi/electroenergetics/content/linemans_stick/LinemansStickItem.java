// Stand-in for Electro Energetics' LinemansStickItem (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.linemans_stick;

import com.george_vi.electroenergetics.client.ElectricPropertiesOverlay;

import net.minecraft.world.item.Item;

/** A long insulated stick that meters a wire's current like the clamp meter. */
public class LinemansStickItem extends Item {
    public LinemansStickItem(Properties properties) {
        super(properties);
    }

    public void setMetering(float amperage) {
        ElectricPropertiesOverlay.INSTANCE.setAmmeter(amperage);
    }
}
