// Stand-in for Minecraft's CustomData (host stand-in, written from the mod's calls): an item's free-form tag, kept as a private copy.
package net.minecraft.world.item.component;

import io.netty.buffer.ByteBuf;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final StreamCodec<ByteBuf, CustomData> STREAM_CODEC = ByteBufCodecs.COMPOUND_TAG.map(CustomData::new, d -> d.tag);
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }
    public CompoundTag copyTag() { return tag.copy(); }
    public boolean isEmpty() { return tag.isEmpty(); }
    public boolean contains(String key) { return tag.contains(key); }
    public CustomData update(Consumer<CompoundTag> f) {
        CompoundTag c = tag.copy();
        f.accept(c);
        return new CustomData(c);
    }

    @Override public boolean equals(Object o) { return o instanceof CustomData d && d.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
