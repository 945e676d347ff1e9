// Stand-in for Minecraft's StreamEncoder (host stand-in, written from the mod's calls).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
