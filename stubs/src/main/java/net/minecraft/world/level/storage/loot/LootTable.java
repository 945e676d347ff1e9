// Stand-in for Minecraft's block loot tables (host stand-in, written from the mod's calls and data).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.fml.loading.DataFiles;

/**
 * Reads data/&lt;ns&gt;/loot_table/blocks/&lt;id&gt;.json: one roll per pool, item entries, and the
 * copy_custom_data (from the block entity) and copy_state functions. Conditions are taken as met.
 */
public final class LootTable {
    private static Map<ResourceLocation, JsonObject> tables;

    private LootTable() {}

    /** The drops of a block's loot table, or null when the block has none. */
    public static List<ItemStack> blockDrops(ResourceLocation block, BlockState state, LootParams.Builder params) {
        if (tables == null) tables = DataFiles.readJson("loot_table/blocks");
        JsonObject table = tables.get(block);
        if (table == null) return null;
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement pool : table.getAsJsonArray("pools")) {
            for (JsonElement e : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                // Every entry of each pool gives a stack here, whereas Minecraft draws one entry
                // per roll by weight; the entry's type is not read, and its name is taken as an
                // item id.
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
                if (entry.has("functions"))
                    for (JsonElement f : entry.getAsJsonArray("functions")) apply(f.getAsJsonObject(), stack, state, params);
                out.add(stack);
            }
        }
        return out;
    }

    private static void apply(JsonObject f, ItemStack stack, BlockState state, LootParams.Builder params) {
        switch (f.get("function").getAsString()) {
            case "minecraft:copy_custom_data" -> {
                BlockEntity be = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
                if (be == null) return;
                CompoundTag from = be.saveWithoutMetadata(params.getLevel().registryAccess());
                CompoundTag to = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                for (JsonElement op : f.getAsJsonArray("ops")) {
                    Tag value = at(from, op.getAsJsonObject().get("source").getAsString());
                    // Here the target is one top-level key and an old value is replaced, while
                    // Minecraft reads the target as an NBT path and applies the op's replace,
                    // append or merge mode.
                    if (value != null) to.put(op.getAsJsonObject().get("target").getAsString(), value.copy());
                }
                if (!to.isEmpty()) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(to));
            }
            case "minecraft:copy_state" -> {
                BlockItemStateProperties props = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY);
                for (JsonElement name : f.getAsJsonArray("properties"))
                    for (Property<?> p : state.getProperties())
                        if (p.getName().equals(name.getAsString())) props = with(props, p, state);
                stack.set(DataComponents.BLOCK_STATE, props);
            }
            // Other functions, such as set_count, are skipped here, so each stack keeps a count of
            // one.
            default -> { }
        }
    }

    private static Tag at(CompoundTag tag, String path) {
        Tag t = tag;
        for (String key : path.split("\\.")) t = t instanceof CompoundTag c && c.contains(key) ? c.get(key) : null;
        return t;
    }

    private static <T extends Comparable<T>> BlockItemStateProperties with(BlockItemStateProperties props, Property<T> p, BlockState state) {
        return props.with(p, state.getValue(p));
    }
}
