// Stand-in for Minecraft's FloatTag (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float v) { this.value = v; }

    public static FloatTag valueOf(float v) { return new FloatTag(v); }
    @Override public byte getId() { return TAG_FLOAT; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeFloat(value); }
    @Override public String toString() { return value + "f"; }
}
