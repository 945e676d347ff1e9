// Stand-in for Minecraft's ByteBufCodecs (host stand-in, written from the mod's calls).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    /**
     * Applies no NBT size quota, unlike the game's codec, which reads through a byte-limited
     * NbtAccounter.
     */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, b -> {
        Tag t = FriendlyByteBuf.readNbt(b);
        if (t instanceof CompoundTag c) return c;
        throw new IllegalStateException("Expected a compound tag, got " + t);
    });

    static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        return StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf(b, s, max), b -> FriendlyByteBuf.readUtf(b, max));
    }
}
