// Stand-in for Minecraft's CustomPacketPayload (host stand-in, written from the mod's calls).
package net.minecraft.network.protocol.common.custom;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamMemberEncoder;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    static <B extends ByteBuf, T extends CustomPacketPayload> StreamCodec<B, T> codec(StreamMemberEncoder<B, T> enc, StreamDecoder<B, T> dec) {
        return StreamCodec.ofMember(enc, dec);
    }

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
