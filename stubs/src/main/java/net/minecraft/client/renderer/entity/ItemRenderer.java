// Stand-in for Minecraft's ItemRenderer (host stand-in, written from the mod's calls): item drawing is a no-op.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final BakedModel EMPTY_MODEL = new BakedModel() {};
    /** Stand-in only: how many stacks were asked to render. */
    public int rendered;

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return EMPTY_MODEL;
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffer, Level level, int seed) {
        rendered++;
    }

    public void renderModelLists(BakedModel model, ItemStack stack, int light, int overlay, PoseStack pose,
                                 VertexConsumer consumer) {
        rendered++;
    }
}
