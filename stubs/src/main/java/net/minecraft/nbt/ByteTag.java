// Stand-in for Minecraft's ByteTag (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte v) { this.value = v; }

    /**
     * Allocates a new tag on each call, where Minecraft returns one of 256 cached instances.
     */
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static final ByteTag ZERO = valueOf((byte) 0), ONE = valueOf((byte) 1);
    public static ByteTag valueOf(boolean b) { return b ? ONE : ZERO; }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeByte(value); }
    @Override public String toString() { return value + "b"; }
}
