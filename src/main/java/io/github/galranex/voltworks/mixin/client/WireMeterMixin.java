package io.github.galranex.voltworks.mixin.client;

import com.george_vi.electroenergetics.client.ElectricPropertiesOverlay;
import com.george_vi.electroenergetics.content.clamp_meter.ClampMeterItem;
import com.george_vi.electroenergetics.content.linemans_stick.LinemansStickItem;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionHandler;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;

import io.github.galranex.voltworks.wallwire.client.ClientWallRoutes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for the clamp meter and linemans stick that shows the current of a wall wire
 * directly on the overlay ammeter.
 * <p>Fires at {@code HEAD} of {@code setMetering}; if the targeted connection is a wall wire,
 * it calls {@code setAmmeter(|amperage|)} and cancels the original method.
 * <p><b>pairs-with:</b>
 * <ul>
 *   <li>{@link ElectricPropertiesOverlay} - the overlay that displays the value</li>
 *   <li>{@link ClientWallRoutes#isWall} - identifies wall wires</li>
 * </ul>
 */
@Mixin(value = {ClampMeterItem.class, LinemansStickItem.class}, remap = false)
public class WireMeterMixin {

    /**
     * Intercepts {@code setMetering} when the tool is pointed at a wall wire.
     * <p>Reads {@link WireInteractionHandler#targetedPoint} to get the selected wire's node pair.
     * Non-wall wires fall through to the original {@code setMetering} body.
     *
     * @param amperage the amperage value passed to {@code setMetering}
     * @param ci       the Mixin callback info - cancelled when the wall-wire path fires
     */
    @Inject(method = "setMetering", at = @At("HEAD"), cancellable = true)
    private void voltworks$wallWireCurrent(float amperage, CallbackInfo ci) {
        // The target is the static point held by the interaction handler, not state of this meter.
        // Null means nothing is targeted, so the original runs.
        NodeConnectionPoint point = WireInteractionHandler.targetedPoint;
        if (point == null) return;
        // The key is built from the point's two nodes in the order the point gives them.
        if (!ClientWallRoutes.isWall(new InWorldNodeConnection(point.node1(), point.node2()))) return;
        // Only the magnitude is shown, so -3.5 A appears as 3.5 A.
        ElectricPropertiesOverlay.INSTANCE.setAmmeter(Math.abs(amperage));
        ci.cancel();
    }
}
