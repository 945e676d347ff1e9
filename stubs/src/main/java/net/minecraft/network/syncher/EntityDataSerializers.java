// Stand-in for Minecraft's EntityDataSerializers (host stand-in, written from the mod's calls).
package net.minecraft.network.syncher;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class EntityDataSerializers {
    /**
     * Serializers here only copy values, and copying is the identity except for tags and item
     * stacks; unlike Minecraft's, none carries a stream codec.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Component> COMPONENT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>() {
        @Override public CompoundTag copy(CompoundTag v) { return v.copy(); }
    };
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
        @Override public ItemStack copy(ItemStack v) { return v.copy(); }
    };
}
