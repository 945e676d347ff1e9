package io.github.galranex.voltworks.reel.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.galranex.voltworks.cord.PowerStripEntity;
import io.github.galranex.voltworks.cord.StripLinks;
import io.github.galranex.voltworks.registry.VoltworksItems;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the {@link PowerStripEntity}: the placed power-strip item, placed at the strip's
 * placement point and turned about the vertical axis to its yaw.
 */
public class PowerStripRenderer extends EntityRenderer<PowerStripEntity> {
    private final ItemRenderer items;
    private ItemStack look = ItemStack.EMPTY;  // lazy: registry-backed, so not valid at ctor time

    public PowerStripRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        items = ctx.getItemRenderer();
        // This is the shadow radius under the strip, in blocks.
        shadowRadius = 0.3f;
    }

    @Override
    public void render(PowerStripEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        // The item stack is built once, on the first render, when the registry entry is available.
        if (look.isEmpty()) look = new ItemStack(VoltworksItems.POWER_STRIP_ITEM.get());
        StripLinks.Placement pl = e.placement(pt);
        Vec3 anchor = e.getPosition(pt);   // the pose stack's origin is the entity's interpolated position
        pose.pushPose();
        // Move from the entity origin to the placement point.
        pose.translate(pl.at().x - anchor.x, pl.at().y - anchor.y, pl.at().z - anchor.z);
        // Rotating after the translation turns the strip about its placement point, not the entity
        // origin.
        pose.mulPose(Axis.YP.rotation((float) pl.yaw()));
        // The rotation is about Y, so this half-block lift stays vertical.
        pose.translate(0.0, 0.5, 0.0);
        items.renderStatic(look, ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, pose, buf, e.level(), e.getId());
        // The pose is popped before super.render, so the base rendering uses the untransformed
        // entity frame.
        pose.popPose();
        super.render(e, yaw, pt, pose, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(PowerStripEntity e) {
        return InventoryMenu.BLOCK_ATLAS;   // block item model → atlas
    }
}
