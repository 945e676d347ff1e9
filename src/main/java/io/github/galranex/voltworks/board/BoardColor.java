package io.github.galranex.voltworks.board;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Colors a circuit board can be dyed, each tied to its dye.
 */
public enum BoardColor implements StringRepresentable {
    GREEN(DyeColor.GREEN),
    WHITE(DyeColor.WHITE),
    BLACK(DyeColor.BLACK),
    ORANGE(DyeColor.ORANGE),
    RED(DyeColor.RED),
    BLUE(DyeColor.BLUE),
    YELLOW(DyeColor.YELLOW),
    PURPLE(DyeColor.PURPLE);

    private final DyeColor dye;

    BoardColor(DyeColor dye) {
        this.dye = dye;
    }

    public DyeColor dye() {
        return dye;
    }

    @Override
    public String getSerializedName() {
        // The lower-case name is the stored property value, e.g. PURPLE becomes "purple".
        return name().toLowerCase(Locale.ROOT);
    }

    /** {@code null} when the dye has no board counterpart (everything but the eight colors). */
    public static @Nullable BoardColor of(DyeColor dye) {
        // Dyes are matched by identity, and the first board color tied to the dye wins.
        for (BoardColor b : values()) if (b.dye == dye) return b;
        return null;
    }

    public static @Nullable BoardColor ofDye(ItemStack stack) {
        return stack.getItem() instanceof DyeItem dye ? of(dye.getDyeColor()) : null;
    }

    public static BoardColor ofBoard(ItemStack stack) {
        // A stack without the component, or without the property, counts as green.
        var props = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY);
        BoardColor color = props.get(BoardBlock.COLOR);
        return color == null ? GREEN : color;
    }

    /**
     * Paints a board item. Green is the default and stored as the absent property, so undyed and
     * dyed-green boards are the same item.
     */
    public static ItemStack paint(ItemStack stack, BoardColor color) {
        var props = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY);
        Map<String, String> values = new HashMap<>(props.properties());
        // Removed first so painting green clears an earlier color. Other block-state properties
        // are kept.
        values.remove(BoardBlock.COLOR.getName());
        if (color != GREEN) values.put(BoardBlock.COLOR.getName(), color.getSerializedName());
        // With nothing left, the component is dropped rather than stored empty.
        if (values.isEmpty()) stack.remove(DataComponents.BLOCK_STATE);
        else stack.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(values));
        return stack;
    }
}
