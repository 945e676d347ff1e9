// Stand-in for catnip's SuperRenderTypeBuffer (host stand-in, written from the mod's calls).
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/** A buffer source for layered drawing; it hands out the wrapped source's buffers. */
public class SuperRenderTypeBuffer implements MultiBufferSource {
    private final MultiBufferSource target;

    public SuperRenderTypeBuffer(MultiBufferSource target) { this.target = target; }

    @Override public VertexConsumer getBuffer(RenderType type) { return target.getBuffer(type); }
}
