// Stand-in for Electro Energetics' WireAttachment (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire;

import net.minecraft.nbt.CompoundTag;

/** Something hung on a wire; the stand-in keeps its saved data as it is. */
public class WireAttachment {
    private final CompoundTag data;

    public WireAttachment(CompoundTag data) {
        this.data = data.copy();
    }

    public static WireAttachment read(CompoundTag tag) {
        return new WireAttachment(tag);
    }

    public CompoundTag write() {
        return data.copy();
    }
}
