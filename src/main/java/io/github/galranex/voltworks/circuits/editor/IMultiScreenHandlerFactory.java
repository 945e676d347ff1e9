/*
 * Lets one provider build several menus chosen by an integer index, and opens the chosen menu for
 * a server player while a caller-supplied consumer writes the extra opening data into the buffer
 * sent to the client.
 */
package io.github.galranex.voltworks.circuits.editor;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

public interface IMultiScreenHandlerFactory extends MenuProvider {
    /**
     * The standard three-argument call maps to index 0, so ordinary menu opening always builds the
     * first menu.
     */
    default @Nullable AbstractContainerMenu createMenu(int syncId, Inventory playerInventory, Player player){
        return this.createMenu(syncId, playerInventory, player, 0);
    }

    @Nullable AbstractContainerMenu createMenu(int syncId, Inventory playerInventory, Player player, int menuIndex);

    static void openScreen(ServerPlayer player, IMultiScreenHandlerFactory factory, Consumer<RegistryFriendlyByteBuf> consumer, int menuIndex) {
        // An anonymous provider captures menuIndex because the standard provider callback has no
        // index parameter; the display name still comes from the factory.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return factory.getDisplayName();
            }

            @Override
            public @Nullable AbstractContainerMenu createMenu(int i, Inventory inventory, Player player) {
                return factory.createMenu(i, inventory, player, menuIndex);
            }

            @Override
            public boolean shouldTriggerClientSideContainerClosingOnOpen() {
                // Returning false stops the client's current container from being closed when this
                // menu opens.
                return false;
            }
        }, consumer);
    }
}
