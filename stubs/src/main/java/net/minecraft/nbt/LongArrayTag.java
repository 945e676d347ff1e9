// Stand-in for Minecraft's LongArrayTag (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

import java.util.Arrays;

public class LongArrayTag implements Tag {
    private long[] data;

    public LongArrayTag(long[] data) { this.data = data; }
    public LongArrayTag(java.util.List<Long> data) { this(data.stream().mapToLong(Long::longValue).toArray()); }

    public long[] getAsLongArray() { return data; }
    public int size() { return data.length; }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(data.clone()); }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Prints {1,2} as [L;1, 2], where Minecraft's SNBT gives [L;1L,2L].
     */
    @Override public String toString() { return "[L;" + Arrays.toString(data).substring(1); }
}
