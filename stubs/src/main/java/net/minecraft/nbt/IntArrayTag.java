// Stand-in for Minecraft's IntArrayTag (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) { this.data = data; }
    public IntArrayTag(java.util.List<Integer> data) { this(data.stream().mapToInt(Integer::intValue).toArray()); }

    public int[] getAsIntArray() { return data; }
    public int size() { return data.length; }
    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public Tag copy() { return new IntArrayTag(data.clone()); }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Prints {1,2} as [I;1, 2], where Minecraft's SNBT gives [I;1,2].
     */
    @Override public String toString() { return "[I;" + Arrays.toString(data).substring(1); }
}
