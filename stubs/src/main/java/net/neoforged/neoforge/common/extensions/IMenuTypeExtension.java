// Stand-in for NeoForge's IMenuTypeExtension (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

/** Menu types whose client side is built from a buffer the server wrote. */
public interface IMenuTypeExtension<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory, net.minecraft.world.flag.FeatureFlags.VANILLA_SET);
    }
}
