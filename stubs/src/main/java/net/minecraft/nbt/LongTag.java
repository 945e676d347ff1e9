// Stand-in for Minecraft's LongTag (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long v) { this.value = v; }

    public static LongTag valueOf(long v) { return new LongTag(v); }
    @Override public byte getId() { return TAG_LONG; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeLong(value); }
    @Override public String toString() { return value + "L"; }
}
