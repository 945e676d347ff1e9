// Stand-in for Minecraft's LootContextParams (host stand-in, written from the mod's calls).
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
    /**
     * Names are plain strings here, whereas Minecraft names each parameter by a resource location
     * in the minecraft namespace.
     */
    public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>("this_entity");
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>("origin");
    public static final LootContextParam<BlockState> BLOCK_STATE = new LootContextParam<>("block_state");
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = new LootContextParam<>("block_entity");
    public static final LootContextParam<ItemStack> TOOL = new LootContextParam<>("tool");
}
