// Stand-in for Minecraft's StructureTemplate: the position transform and block info record (host stand-in, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    public static BlockPos calculateRelativePosition(StructurePlaceSettings s, BlockPos pos) {
        return transform(pos, s.getMirror(), s.getRotation(), s.getRotationPivot());
    }
    /** Mirror across the template's axes, then turn about the pivot in the horizontal plane. */
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        int px = pivot.getX(), pz = pivot.getZ(), dx = x - px, dz = z - pz;
        return switch (rotation) {
            case NONE -> new BlockPos(x, y, z);
            case CLOCKWISE_90 -> new BlockPos(px - dz, y, pz + dx);
            case CLOCKWISE_180 -> new BlockPos(px - dx, y, pz - dz);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px + dz, y, pz - dx);
        };
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {}
}
