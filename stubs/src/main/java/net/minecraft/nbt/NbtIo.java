// Stand-in for Minecraft's NbtIo (host stand-in): binary NBT for buffers.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    /** Network form: id byte, then the payload (no root name); null writes TAG_END. */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag == null ? Tag.TAG_END : tag.getId());
        if (tag != null) tag.write(out);
    }
    public static Tag readAnyTag(DataInput in) throws IOException {
        byte id = in.readByte();
        return id == Tag.TAG_END ? null : Tag.read(id, in, 0);
    }
}
