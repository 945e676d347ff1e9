package io.github.galranex.voltworks.mixin.client;

import com.george_vi.electroenergetics.client.WireRenderer;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galranex.voltworks.reel.client.ReelClient;
import io.github.galranex.voltworks.wallwire.client.ClientWallRoutes;
import io.github.galranex.voltworks.wallwire.client.SchematicWallRender;

import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.data.Pair;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that filters wall wires out of the bulk wire-rendering path.
 * <p>The {@code @Redirect} wraps the {@code WireRenderer.getAllConnections()} call in
 * {@code render} and passes the result through {@link ClientWallRoutes#withoutWallWires}.
 * Schematic ghost wires are hidden in {@code forceRenderWire} (the
 * {@link #voltworks$skipSchematicWallWire} injection) when
 * {@link SchematicWallRender#hidden} reports their endpoints.
 * <p>Flywheel-hosted wires are covered by {@link WireVisualMixin} instead.
 * <p><b>pairs-with:</b>
 * <ul>
 *   <li>{@link ClientWallRoutes#withoutWallWires} - the filter utility used here</li>
 *   <li>{@link WireVisualMixin} - hides Flywheel-hosted wall wires</li>
 *   <li>{@link WireInteractionHandlerMixin} - sibling Mixin covering the interaction/pick path</li>
 * </ul>
 */
@Mixin(value = WireRenderer.class, remap = false)
public abstract class WireRendererMixin {

    /**
     * Filters wall wires out of the full connection list before the render loop
     * iterates over it.
     *
     * @return the connection list without wall wire entries
     */
    @Redirect(
            method = "render",
            at = @At(value = "INVOKE",
                     target = "Lcom/george_vi/electroenergetics/client/WireRenderer;"
                            + "getAllConnections()Ljava/util/List;"),
            require = 0
    )
    private static List<Pair<InWorldNodeConnection, WireData>> voltworks$skipWallWires() {
        // This is the same filter as the interaction path. With require = 0, a missed call site
        // draws wall wires as straight wires again.
        return ClientWallRoutes.withoutWallWires(WireRenderer.getAllConnections());
    }

    /**
     * Advances every cable reel's follow lengths once at the top of each render pass.
     *
     * @param ci the Mixin callback info (unused)
     */
    @Inject(method = "render", at = @At("HEAD"), require = 0)
    private static void voltworks$reelLengths(CallbackInfo ci) {
        // Placed at HEAD, so reel lengths advance once per pass before any wire in that pass is
        // drawn.
        ReelClient.followLengths(AnimationTickHolder.getPartialTicks());
    }

    /**
     * Skips drawing a wire whose endpoints {@link SchematicWallRender#hidden} reports,
     * so a straight schematic ghost wire is not drawn alongside its wall route.
     *
     * @param points straight path points (unused)
     * @param p1     start endpoint
     * @param p2     end endpoint
     * @param pose   pose stack (unused)
     * @param buffer buffer source (unused)
     * @param type   wire type (unused)
     * @param level  render context (unused)
     * @param ci     the Mixin callback info
     */
    @Inject(method = "forceRenderWire", at = @At("HEAD"), cancellable = true)
    private static void voltworks$skipSchematicWallWire(List<Vec3> points, Vec3 p1, Vec3 p2,
            PoseStack pose, MultiBufferSource buffer, WireType type, BlockAndTintGetter level,
            CallbackInfo ci) {
        // This is checked on every forceRenderWire call. What it hides depends on the state set by
        // SchematicWallRender.begin and cleared by end in SchematicRendererMixin.
        if (SchematicWallRender.hidden(p1, p2)) ci.cancel();
    }
}
