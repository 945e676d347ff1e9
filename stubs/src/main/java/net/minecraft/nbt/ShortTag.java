// Stand-in for Minecraft's ShortTag (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short v) { this.value = v; }

    public static ShortTag valueOf(short v) { return new ShortTag(v); }
    @Override public byte getId() { return TAG_SHORT; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeShort(value); }
    @Override public String toString() { return value + "s"; }
}
