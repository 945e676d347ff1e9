// Stand-in for Minecraft's DoubleTag (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double v) { this.value = v; }

    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeDouble(value); }
    @Override public String toString() { return value + "d"; }
}
