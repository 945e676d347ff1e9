package io.github.galranex.voltworks.mixin.client;

import com.george_vi.electroenergetics.client.WireVisual;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import io.github.galranex.voltworks.reel.client.ReelClient;
import io.github.galranex.voltworks.wallwire.client.ClientWallRoutes;

import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that hides Flywheel-hosted wire visuals for wall-wire connections.
 * <p>{@link WireRendererMixin} handles the bulk render path; this Mixin covers
 * {@link WireVisual} instances.
 * <p>Targets {@code WireVisual.recreateInstances()}: for wall wires the method is cancelled
 * and the {@code instances} list, {@code startInstance} and {@code endInstance} are set
 * invisible with Flywheel's {@code setVisible + setChanged}.
 * <p><b>pairs-with:</b>
 * <ul>
 *   <li>{@link ClientWallRoutes#isWall} - used to identify wall wires in the injection</li>
 *   <li>{@link WireRendererMixin} - companion Mixin covering the bulk/forceRenderWire path</li>
 * </ul>
 */
@Mixin(value = WireVisual.class, remap = false)
public abstract class WireVisualMixin {

    /** The wire's node-pair key -- checked against {@link ClientWallRoutes#isWall}. */
    @Shadow @Final private InWorldNodeConnection connection;

    /** The visual's model instances; hidden together. */
    @Shadow @Final private List<TransformedInstance> instances;

    /** End-cap instance at the start; may be null. */
    @Shadow private TransformedInstance startInstance;

    /** End-cap instance at the end; may be null. */
    @Shadow private TransformedInstance endInstance;
    /**
     * Not final, so it can be cleared when a hidden visual becomes a plain wire again.
     */
    @Shadow private Vec3 prevPos1;

    /**
     * Passed to ReelClient.followLength for non-wall wires.
     */
    @Shadow @Final private WireData wireData;

    /** True once this visual has been hidden for its wall wire. */
    @Unique private boolean voltworks$hidden;

    /**
     * Cancels {@code recreateInstances} for wall-wire connections and hides all
     * currently allocated Flywheel instances.
     * <p>For non-wall wires the reel length is updated, the method runs normally, and a
     * previously hidden visual is reset.
     *
     * @param ci the Mixin callback info - cancelled for wall wires
     */
    @Inject(method = "recreateInstances", at = @At("HEAD"), cancellable = true, require = 0)
    private void voltworks$hideWallWire(CallbackInfo ci) {
        // For plain wires, the reel length is updated at HEAD, before the original rebuild runs.
        if (!ClientWallRoutes.isWall(this.connection)) {
            ReelClient.followLength(this.connection, this.wireData,
                AnimationTickHolder.getPartialTicks());
            // No instance is made visible here. After return, the original recreateInstances runs
            // and the cleared prevPos1 takes effect.
            if (this.voltworks$hidden) {
                this.voltworks$hidden = false;
                this.prevPos1 = null; // forget the previous position of the formerly hidden visual
            }
            return;
        }
        // Cancelled on every call while the connection is a wall wire, so its instances are never
        // rebuilt.
        ci.cancel();
        if (this.voltworks$hidden) return; // already hidden
        // The flag makes the hiding below run once per switch to wall wire; later calls only
        // cancel.
        this.voltworks$hidden = true;
        for (TransformedInstance instance : this.instances) {
            instance.setVisible(false);
            // setChanged follows setVisible so that Flywheel picks up the visibility change.
            instance.setChanged();
        }
        // The end caps may be null and are skipped when absent.
        if (this.startInstance != null) {
            this.startInstance.setVisible(false);
            this.startInstance.setChanged();
        }
        if (this.endInstance != null) {
            this.endInstance.setVisible(false);
            this.endInstance.setChanged();
        }
    }
}
