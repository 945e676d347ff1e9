// Stand-in for Minecraft's StructurePlaceSettings (host stand-in, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * Fixed at no mirror, no rotation and a zero pivot, while the game's class has setters.
 */
public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;

    public Mirror getMirror() { return mirror; }
    public Rotation getRotation() { return rotation; }
    public BlockPos getRotationPivot() { return rotationPivot; }
}
