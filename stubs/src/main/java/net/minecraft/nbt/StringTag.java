// Stand-in for Minecraft's StringTag (host stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String v) { this.value = java.util.Objects.requireNonNull(v); }

    public static StringTag valueOf(String v) { return new StringTag(v); }
    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return value; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeUTF(value); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    /**
     * Always uses double quotes; Minecraft switches to single quotes when the string's first quote
     * mark is a double quote.
     */
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
