package io.github.galranex.voltworks.circuits.circuitboard;

import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematicItem;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.registry.VoltworksItems;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An etched circuit waiting for its parts. Custom data holds the target "Schematic" and the
 * indices of the components already "Inserted"; each part goes in through {@link #insert}.
 */
public class IncompleteCircuitItem extends Item {
    public static final String INSERTED = "Inserted";

    public IncompleteCircuitItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * The next stage after putting {@code part} into {@code circuit}: a new incomplete circuit with
     * the part recorded, the finished board (carrying the schematic) once every part is in, or null
     * when the schematic needs no more of that part. The inputs are not changed.
     */
    public static @Nullable ItemStack insert(Level level, ItemStack circuit, ItemStack part) {
        if (part.isEmpty())
            return null;
        CompoundTag tag = circuit.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(CircuitSchematicItem.KEY))
            return null;
        CompoundTag schematicTag = tag.getCompound(CircuitSchematicItem.KEY);
        CircuitSchematic schematic = CircuitSchematic.fromNbt(level.registryAccess(), schematicTag);
        if (schematic == null)
            return null;
        List<PlacedComponent> components = schematic.components();
        boolean[] done = new boolean[components.size()];
        for (int i : tag.getIntArray(INSERTED))
            if (i >= 0 && i < done.length)
                done[i] = true;

        int slot = -1;
        boolean missingOther = false;
        for (int i = 0; i < components.size(); i++) {
            Item needed = partItem(level, components.get(i));
            if (done[i] || needed == null)
                continue;
            if (slot < 0 && needed == part.getItem())
                slot = i;
            else
                missingOther = true;
        }
        if (slot < 0)
            return null;

        if (!missingOther) {
            ItemStack board = new ItemStack(VoltworksItems.BOARD_ITEM.get());
            CircuitSchematicItem.setSchematic(board, schematicTag);
            return board;
        }
        done[slot] = true;
        int n = 0;
        for (boolean d : done)
            if (d)
                n++;
        int[] inserted = new int[n];
        n = 0;
        for (int i = 0; i < done.length; i++)
            if (done[i])
                inserted[n++] = i;
        tag.putIntArray(INSERTED, inserted);
        ItemStack next = circuit.copyWithCount(1);
        next.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return next;
    }

    /** The item a placed component is made from, or null when it needs none. */
    private static @Nullable Item partItem(Level level, PlacedComponent placed) {
        Item item = ComponentRegistry.getItem(level, placed.component);
        return item == null || item == Items.AIR ? null : item;
    }
}
