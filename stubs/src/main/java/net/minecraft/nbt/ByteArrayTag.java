// Stand-in for Minecraft's ByteArrayTag (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

import java.util.Arrays;

public class ByteArrayTag implements Tag {
    private byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte[] getAsByteArray() { return data; }
    public int size() { return data.length; }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public Tag copy() { return new ByteArrayTag(data.clone()); }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeInt(data.length); out.write(data); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Prints {1,2} as [B;1, 2], where Minecraft's SNBT gives [B;1B,2B].
     */
    @Override public String toString() { return "[B;" + Arrays.toString(data).substring(1); }
}
