package io.github.galranex.voltworks.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.schematics.client.SchematicRenderer;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.wallwire.client.SchematicWallRender;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.createmod.catnip.render.SuperRenderTypeBuffer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-side Mixin for {@link SchematicRenderer} that adds Voltworks wall-wire rendering to
 * Create's schematic preview pipeline.
 *
 * <p>Two injection points work as a pair around {@code render}:
 * <ul>
 *   <li>{@code HEAD} – calls {@link SchematicWallRender#begin}</li>
 *   <li>{@code TAIL} – calls {@link SchematicWallRender#draw} then always
 *       {@link SchematicWallRender#end} in a {@code finally} block</li>
 * </ul>
 *
 * <p>Defensive catches: both callbacks are wrapped in {@code try/catch} because schematic
 * wall-wire visualisation is cosmetic and must never be fatal.
 */
@Mixin(value = SchematicRenderer.class, remap = false, priority = 2000)
public abstract class SchematicRendererMixin {

    /** The schematic level passed to {@code begin} and {@code draw}. */
    @Shadow @Final
    protected SchematicLevel schematic;

    /**
     * HEAD of {@code render}: marks the active schematic so
     * {@link io.github.galranex.voltworks.mixin.client.WireRendererMixin}
     * can hide the cables that have a schematic wall route.
     *
     * @param ms     the pose stack for this frame
     * @param buffer the buffer (not used here)
     * @param ci     the Mixin callback info
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void voltworks$hideStraight(PoseStack ms, SuperRenderTypeBuffer buffer,
                                        CallbackInfo ci) {
        // If begin throws, the error is swallowed so that the schematic still renders. end then
        // clears any state begin had set.
        try {
            SchematicWallRender.begin(this.schematic);
        } catch (Throwable t) {
            SchematicWallRender.end(); // clear state if begin() itself threw
        }
    }

    /**
     * TAIL of {@code render}: draws the schematic wall routes and always calls
     * {@link SchematicWallRender#end} in the {@code finally} block, even if {@code draw} throws.
     *
     * @param ms     the pose stack for this frame
     * @param buffer the buffer
     * @param ci     the Mixin callback info
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void voltworks$drawRoutes(PoseStack ms, SuperRenderTypeBuffer buffer,
                                      CallbackInfo ci) {
        // Failures are logged with String.valueOf only, with no stack trace, and this can fire on
        // every frame.
        try {
            SchematicWallRender.draw(this.schematic, ms, buffer);
        } catch (Throwable t) {
            Voltworks.LOGGER.warn("voltworks: schematic wall wire draw skipped: {}", String.valueOf(t));
        } finally {
            // Calling end in every case keeps the hidden set from begin from leaking into later
            // frames. It would otherwise reach WireRendererMixin's forceRenderWire check.
            SchematicWallRender.end();
        }
    }
}
