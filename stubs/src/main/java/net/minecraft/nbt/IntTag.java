// Stand-in for Minecraft's IntTag (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int v) { this.value = v; }

    public static IntTag valueOf(int v) { return new IntTag(v); }
    @Override public byte getId() { return TAG_INT; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeInt(value); }
    @Override public String toString() { return value + ""; }
}
