/*
 * Replaces how the wire simulation adds a connection that has a wall route, and lets cable reels
 * take over relocation. On addConnection in a server level, a stored route with at least one cell
 * cancels the original body. The code then builds the ConnectionEntry from the route's sample
 * points, converted to world coordinates, and registers it in the shadowed connection, cut and
 * per-section maps. Outside loading, it also notifies the cross-contact module and reloads lazy
 * connections. On relocateConnection, a reel that handles the move makes the call return true.
 */
package io.github.galranex.voltworks.mixin;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.infrastructure.ConnectionEntry;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireSimulationState;

import io.github.galranex.voltworks.reel.CableReels;
import io.github.galranex.voltworks.wallwire.WallCell;
import io.github.galranex.voltworks.wallwire.WallRoute;
import io.github.galranex.voltworks.wallwire.WallSpace;
import io.github.galranex.voltworks.wallwire.WallWireData;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WireSimulationState.class, remap = false)
public abstract class WireSimulationStateMixin {

    // Shadows for internal state we need to mirror in the addConnection HEAD cancel:
    @Shadow @Final public InfrastructureSavedData sd;
    @Shadow @Final public Level level;
    @Shadow @Final private Map<InWorldNodeConnection, ConnectionEntry> connections;
    @Shadow @Final private Long2ObjectMap<Map<InWorldNodeConnection, ConnectionEntry>> connectionsBySection;
    @Shadow @Final private Map<InWorldNodeConnection, List<WireSimulationState.CutWireEntry>> cutsByWire;
    @Shadow public abstract void reloadLazyConnections();

    // require = 0: an upstream signature change degrades to "plain wire connection, no wall wire"
    // instead of crashing.

    @Inject(method = "addConnection", at = @At("HEAD"), cancellable = true, require = 0)
    private void voltworks$addWallConnection(InWorldNodeConnection connection, WireData wireData,
                                             boolean load, CallbackInfo ci) {
        // Wall routes are read per server level, so any other level falls through to the original
        // addConnection.
        if (!(this.level instanceof ServerLevel serverLevel)) return;
        WallRoute route = WallWireData.get(serverLevel).get(connection);
        // A missing route or one with no cells leaves the connection to the original method as a
        // plain wire.
        if (route == null || route.cells.isEmpty()) return;
        ci.cancel();

        // mirrors addConnection's body, substituting the sampled route points
        Vec3 pos1 = this.sd.getNodePositionOrCenter(connection.node1());
        Vec3 pos2 = this.sd.getNodePositionOrCenter(connection.node2());
        // The sampled points are copied into an ArrayList so replaceAll can rewrite them in place,
        // whatever list samplePoints returns.
        List<Vec3> points = new ArrayList<>(route.samplePoints(pos1, pos2));
        points.replaceAll(p -> WallSpace.toWorld(this.level, p)); // route points -> world coordinates

        // A length of exactly 0.0 counts as unset, and only then is the route length used.
        if (wireData.length == 0.0) wireData.length = route.length;

        List<WireSimulationState.CutWireEntry> cuts = new ArrayList<>();
        // The same list instance goes into the entry, so cuts recorded under cutsByWire are
        // visible through the entry too.
        this.cutsByWire.put(connection, cuts);

        ConnectionEntry entry = new ConnectionEntry(pos1, pos2, points, wireData,
                bounds(route, pos1, pos2).inflate(0.25D), cuts);
        this.connections.put(connection, entry);

        SectionPos prev = null;
        for (Vec3 point : points) {
            SectionPos section = SectionPos.of(point);
            // An entry is added once for each run of consecutive points in the same section.
            // Points in sections A, A, B, A give puts for A, B and A; the repeated put to A just
            // overwrites the same key.
            if (!Objects.equals(prev, section)) {
                this.connectionsBySection.computeIfAbsent(section.asLong(), s -> new HashMap<>()).put(connection, entry);
                prev = section;
            }
        }

        // While loading, the cross-contact notification and the lazy-connection reload are
        // skipped.
        if (load) return;
        this.sd.wireCrossContactModule.onWireAdded(connection, entry);
        this.reloadLazyConnections();
    }

    @Inject(method = "relocateConnection", at = @At("HEAD"), cancellable = true, require = 0)
    private void voltworks$reelFollows(InWorldNodeConnection connection, WireData wireData,
                                       CallbackInfoReturnable<Boolean> cir) {
        // a cable reel that handles the relocation reports it as done
        if (this.sd != null && CableReels.follow(this.sd, connection, wireData)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * The box starts as the span between the two endpoints and grows to take in each cell's world
     * point.
     */
    @Unique private AABB bounds(WallRoute route, Vec3 pos1, Vec3 pos2) {
        AABB bb = new AABB(pos1, pos2);
        for (WallCell c : route.cells) {
            Vec3 p = WallSpace.toWorld(this.level, c.point());
            bb = bb.minmax(new AABB(p, p));
        }
        return bb;
    }
}
