// Stand-in for Minecraft's StreamMemberEncoder (host stand-in, written from the mod's calls).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
