// Stand-in for Minecraft's DataComponentType (host stand-in, written from the mod's calls).
package net.minecraft.core.component;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> c) { this.streamCodec = c; return this; }
        public DataComponentType<T> build() {
            // Left null without networkSynchronized; Minecraft derives one from the persistent
            // codec instead.
            StreamCodec<? super RegistryFriendlyByteBuf, T> c = streamCodec;
            return () -> c;
        }
    }
}
