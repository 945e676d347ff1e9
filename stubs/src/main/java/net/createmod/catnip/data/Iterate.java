// Stand-in for catnip's Iterate (host stand-in, written from the mod's calls).
package net.createmod.catnip.data;

import net.minecraft.core.Direction;

public class Iterate {
    public static final Direction[] directions = Direction.values();
}
