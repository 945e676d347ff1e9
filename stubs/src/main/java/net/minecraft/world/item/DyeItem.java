// Stand-in for Minecraft's DyeItem (host stand-in, written from the mod's calls).
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

public class DyeItem extends Item {
    private static final Map<DyeColor, DyeItem> BY_COLOR = new EnumMap<>(DyeColor.class);
    private final DyeColor dyeColor;

    public DyeItem(DyeColor color, Properties p) { super(p); this.dyeColor = color; BY_COLOR.put(color, this); }
    public DyeColor getDyeColor() { return dyeColor; }
}
