package io.github.galranex.voltworks.circuits.schematic;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * A paper copy of a circuit schematic. The schematic is kept in the stack's custom data under
 * "Schematic", the same key the board item uses, so either can be read by the design table.
 */
public class CircuitSchematicItem extends Item {
    public static final String KEY = "Schematic";

    public CircuitSchematicItem(Item.Properties properties) {
        super(properties);
    }

    /** The schematic tag carried by any stack, or null. */
    public static @Nullable CompoundTag getSchematic(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains(KEY) ? tag.getCompound(KEY) : null;
    }

    /** Stores a schematic tag on the stack, keeping its other custom data. */
    public static void setSchematic(ItemStack stack, CompoundTag schematic) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.put(KEY, schematic.copy());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
