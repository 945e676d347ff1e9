// Stand-in for Minecraft's StreamDecoder (host stand-in, written from the mod's calls).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
