/*
 * Adds to the wire network's saved data. A new connection is passed to SchematicWires, and removed
 * connections queue a wall-route check and unplug sockets. Before a wire is removed and dropped, a
 * cable reel may wind it back, which cancels the removal. Cord strands also take their paired
 * sibling strand with them. Wires that have a wall route drop their items along the route's cells
 * instead of where the default removal would.
 */
package io.github.galranex.voltworks.mixin;

import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import io.github.galranex.voltworks.cord.CordPair;
import io.github.galranex.voltworks.cord.LooseCords;
import io.github.galranex.voltworks.cord.SocketPlugs;
import io.github.galranex.voltworks.reel.CableReels;
import io.github.galranex.voltworks.wallwire.SchematicWires;
import io.github.galranex.voltworks.wallwire.WallCell;
import io.github.galranex.voltworks.wallwire.WallRoute;
import io.github.galranex.voltworks.wallwire.WallSpace;
import io.github.galranex.voltworks.wallwire.WallWireData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = InfrastructureSavedData.class, remap = false)
public abstract class InfrastructureSavedDataMixin {

    @Shadow public ServerLevel level;

    @Shadow public abstract WireData removeConnection(InWorldNodeConnection connection);
    @Shadow public abstract WireData removeConnectionNoDrops(InWorldNodeConnection connection);
    @Shadow public abstract WireData getConnectionData(InWorldNodeConnection connection);

    /**
     * Runs after either removal method returns, including when they are called from dropAlongRoute
     * below.
     */
    @Inject(method = {"removeConnection", "removeConnectionNoDrops"}, at = @At("RETURN"), require = 0)
    private void voltworks$forgetWallRoute(final InWorldNodeConnection connection, final CallbackInfoReturnable<WireData> cir) {
        if (level != null) {
            WallWireData.get(level).queueCheck(connection);
            SocketPlugs.removed(level, connection);
        }
    }

    @Inject(method = "removeAndDropConnection", at = @At("RETURN"), require = 0)
    private void voltworks$plugOutOnDrop(final InWorldNodeConnection connection, final CallbackInfoReturnable<WireData> cir) {
        if (level != null) SocketPlugs.removed(level, connection);
    }

    /**
     * Only the three-argument connect overload is hooked.
     */
    @Inject(method = "connect(Lcom/george_vi/electroenergetics/foundation/nodes/InWorldNode;Lcom/george_vi/electroenergetics/foundation/nodes/InWorldNode;Lcom/george_vi/electroenergetics/simulation/WireType;)J",
            at = @At("RETURN"))
    private void voltworks$wallRouteOnConnect(final InWorldNode a, final InWorldNode b, final WireType type, final CallbackInfoReturnable<Long> cir) {
        if (level != null) SchematicWires.onConnect(level, a, b);
    }

    @Inject(method = "removeAndDropConnection", at = @At("HEAD"), cancellable = true, require = 0)
    private void voltworks$reelWindsBackOnDrop(final InWorldNodeConnection connection, final CallbackInfoReturnable<WireData> cir) {
        // When the reel takes the wire back, the call returns null and the normal removal and
        // drops are skipped.
        if (level != null && CableReels.windBack(level, connection)) cir.setReturnValue(null);
    }

    @Inject(method = "removeConnection", at = @At("HEAD"), cancellable = true, require = 0)
    private void voltworks$reelWindsBack(final InWorldNodeConnection connection, final CallbackInfoReturnable<WireData> cir) {
        if (level != null && CableReels.windBack(level, connection)) cir.setReturnValue(null);
    }

    /**
     * Each early return hands control back to the original removeAndDropConnection, which then
     * does its own removal and drops.
     */
    @Inject(method = "removeAndDropConnection", at = @At("HEAD"), cancellable = true, require = 0)
    private void voltworks$dropAlongRoute(final InWorldNodeConnection connection, final CallbackInfoReturnable<WireData> cir) {
        if (level == null) return;

        final WireData own = getConnectionData(connection);

        // A strip strand and its sibling are both removed without drops, and the call returns this
        // strand's data.
        if (own != null && CordPair.isCord(own.wireType())
                && LooseCords.isStripStrand(level, connection)) {
            final InWorldNodeConnection sibling = CordPair.sibling(connection);
            // The sibling is removed only if it still exists.
            if (getConnectionData(sibling) != null) removeConnectionNoDrops(sibling);
            cir.setReturnValue(removeConnectionNoDrops(connection));
            return;
        }

        // For any other cord, only the sibling is removed silently. This strand then goes on to
        // the route or default drop, so a single item set drops for the pair.
        if (own != null && CordPair.isCord(own.wireType())) {
            final InWorldNodeConnection sibling = CordPair.sibling(connection);
            final WireData other = getConnectionData(sibling);
            if (other != null && CordPair.isCord(other.wireType())) {
                removeConnectionNoDrops(sibling);
            }
        }

        final WallRoute route = WallWireData.get(level).get(connection);
        // A wire with no route, or an empty one, is left to the original method.
        if (route == null || route.cells.isEmpty()) return;

        // This calls the target's own removeConnection, so the HEAD and RETURN injectors on it in
        // this class run too.
        final WireData data = removeConnection(connection);
        cir.setReturnValue(data);
        // Null data means nothing was removed, so nothing drops.
        if (data == null) return;

        // With alternate placement on, one spooled item drops at the middle of the route.
        // Otherwise n items are spread evenly along it. With n=4 and 10 cells, t is 0.125, 0.375,
        // 0.625 and 0.875, which gives cells 1, 3, 6 and 8.
        if (CEEConfigs.server().alternateWirePlacement.get()) {
            drop(route, 0.5F, new ItemStack(data.wireType().getSpooledItem()));
        } else {
            final int n = CEEConfigs.server().wiresPerSpool.get();
            for (int i = 0; i < n; i++) {
                drop(route, (i + 0.5F) / n, new ItemStack(data.wireType().getDrops()));
            }
        }
    }

    private void drop(final WallRoute route, final float t, final ItemStack stack) {
        // Picks the cell at fraction t of the route. The min keeps t close to 1 from going past
        // the last index.
        final WallCell cell = route.cells.get(Math.min(route.cells.size() - 1, (int) (t * route.cells.size())));
        final Vec3 pos = WallSpace.toWorld(level, cell.point(0.2));
        Containers.dropItemStack(level, pos.x, pos.y, pos.z, stack);
    }
}
