// Stand-in for Create's CTSpriteShiftEntry (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.block.connected;

import net.minecraft.resources.ResourceLocation;

/** A connected-texture sheet: the plain texture and the sheet of connected variants. */
public class CTSpriteShiftEntry {
    protected final ResourceLocation original;
    protected final ResourceLocation connected;

    public CTSpriteShiftEntry(ResourceLocation original, ResourceLocation connected) {
        this.original = original;
        this.connected = connected;
    }
}
