// Stand-in for Minecraft's NbtUtils (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

public final class NbtUtils {
    private NbtUtils() {}

    public static Tag writeBlockPos(BlockPos p) { return new IntArrayTag(new int[] {p.getX(), p.getY(), p.getZ()}); }
    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] a = tag.getIntArray(key);
        return a.length == 3 ? Optional.of(new BlockPos(a[0], a[1], a[2])) : Optional.empty();
    }
}
