package io.github.galranex.voltworks.mixin.client;

import com.george_vi.electroenergetics.client.WireRenderer;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionHandler;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import io.github.galranex.voltworks.wallwire.client.ClientWallRoutes;
import io.github.galranex.voltworks.wallwire.client.WallWireClient;

import java.util.List;

import net.createmod.catnip.data.Pair;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that integrates Voltworks wall wires into the wire-interaction pick
 * logic on the client side.
 * <p>Two injections target {@code WireInteractionHandler.tick}:
 * <ul>
 *   <li>{@code @Redirect} at the {@code WireRenderer.getAllConnections()} call site:
 *       replaces the returned list with one that excludes wall wires, so the
 *       original scan never picks them.</li>
 *   <li>{@code @Inject RETURN}: calls {@link WallWireClient#pickWallWire()} after the
 *       original scan, so wall wires are picked by our own code.</li>
 * </ul>
 * <p><b>pairs-with:</b>
 * <ul>
 *   <li>{@link ClientWallRoutes#withoutWallWires} - the utility called by the Redirect</li>
 *   <li>{@link WallWireClient#pickWallWire()} - the method called at return</li>
 *   <li>{@link WireRendererMixin} - companion Mixin that hides wall wire visuals</li>
 * </ul>
 */
@Mixin(value = WireInteractionHandler.class, remap = false)
public abstract class WireInteractionHandlerMixin {

    /**
     * Filters wall wires out of the candidate connection list.
     *
     * @return the connection list without wall wire entries
     */
    @Redirect(
            method = "tick",
            at = @At(value = "INVOKE",
                    target = "Lcom/george_vi/electroenergetics/client/WireRenderer;"
                            + "getAllConnections()Ljava/util/List;"),
            require = 0
    )
    private static List<Pair<InWorldNodeConnection, WireData>> voltworks$skipWallWires() {
        // Only the list this tick iterates is filtered. With require = 0, a missed call site
        // leaves wall wires pickable by the original scan.
        return ClientWallRoutes.withoutWallWires(WireRenderer.getAllConnections());
    }

    /**
     * Calls the wall-wire picker when the interaction tick returns.
     */
    @Inject(method = "tick", at = @At("RETURN"), require = 0)
    private static void voltworks$pickWallWires(CallbackInfo ci) {
        // This runs on every return path of tick, after the original scan. With require = 0, it is
        // silently absent if the injection fails.
        WallWireClient.pickWallWire();
    }
}
