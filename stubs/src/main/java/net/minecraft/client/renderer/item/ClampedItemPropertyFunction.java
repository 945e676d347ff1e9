// Stand-in for Minecraft's ClampedItemPropertyFunction (host stand-in, written from the mod's calls).
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface ClampedItemPropertyFunction extends ItemPropertyFunction {
    float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);

    @Override
    default float call(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        return Math.max(0f, Math.min(1f, unclampedCall(stack, level, entity, seed)));
    }
}
