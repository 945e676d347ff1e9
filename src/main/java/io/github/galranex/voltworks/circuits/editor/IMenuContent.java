/*
 * Lets menu content write itself into a menu's opening buffer and restore client state from an NBT
 * tag.
 */
package io.github.galranex.voltworks.circuits.editor;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

public interface IMenuContent {
    void sendToMenu(RegistryFriendlyByteBuf buf);

    void readClient(CompoundTag tag, HolderLookup.Provider registries);
}
