// Stand-in for Minecraft's Items: the vanilla items the mod and stand-ins name, registered on class init (host stand-in, written from the mod's calls).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Only a handful of vanilla items are declared and registered here, whereas the game's Items
 * declares every vanilla item.
 */
public class Items {
    /**
     * AIR is a plain BlockItem in this stub, while the game registers it as an AirItem.
     */
    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item ANDESITE = block(Blocks.ANDESITE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE);
    public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK);
    public static final Item LEVER = block(Blocks.LEVER);
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item WHITE_DYE = dye(DyeColor.WHITE), ORANGE_DYE = dye(DyeColor.ORANGE), MAGENTA_DYE = dye(DyeColor.MAGENTA),
            LIGHT_BLUE_DYE = dye(DyeColor.LIGHT_BLUE), YELLOW_DYE = dye(DyeColor.YELLOW), LIME_DYE = dye(DyeColor.LIME),
            PINK_DYE = dye(DyeColor.PINK), GRAY_DYE = dye(DyeColor.GRAY), LIGHT_GRAY_DYE = dye(DyeColor.LIGHT_GRAY),
            CYAN_DYE = dye(DyeColor.CYAN), PURPLE_DYE = dye(DyeColor.PURPLE), BLUE_DYE = dye(DyeColor.BLUE),
            BROWN_DYE = dye(DyeColor.BROWN), GREEN_DYE = dye(DyeColor.GREEN), RED_DYE = dye(DyeColor.RED), BLACK_DYE = dye(DyeColor.BLACK);

    private static Item dye(DyeColor c) { return register(c.getSerializedName() + "_dye", new DyeItem(c, new Item.Properties())); }
    private static Item block(Block b) { return register(BuiltInRegistries.BLOCK.getKey(b).getPath(), new BlockItem(b, new Item.Properties())); }
    private static Item register(String id, Item item) { return Registry.register(BuiltInRegistries.ITEM, id, item); }
}
