// Stand-in for Minecraft's MenuType (host stand-in, written from the mod's calls).
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet flags) { this.constructor = constructor; }

    public T create(int id, Inventory inv) { return constructor.create(id, inv); }
    /** NeoForge's form: menus built from extra data written by the server. */
    public T create(int id, Inventory inv, RegistryFriendlyByteBuf data) {
        return constructor instanceof IContainerFactory<T> f ? f.create(id, inv, data) : constructor.create(id, inv);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> { T create(int id, Inventory inv); }
}
