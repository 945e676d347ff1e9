// Stand-in for Minecraft's DataComponents (host stand-in, written from the mod's calls).
package net.minecraft.core.component;

import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    private DataComponents() {}

    /**
     * Only a network codec is set here, and CUSTOM_NAME gets none at all; in Minecraft all three
     * also carry a persistent codec, so they are saved with the item.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", b -> b.networkSynchronized(CustomData.STREAM_CODEC));
    public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = register("block_state", b -> b.networkSynchronized(BlockItemStateProperties.STREAM_CODEC));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", b -> b);

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> f) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, f.apply(DataComponentType.builder()).build());
    }
}
