/*
 * Takes over wire-cutter use on the server. When the clicked connection has no wire data, the cut
 * does nothing. A cable reel that winds the wire back, or a cord cut through LooseCords, plays the
 * wrench-remove sound and cancels the default cut. Any other wire is cut by the original
 * behaviour.
 */
package io.github.galranex.voltworks.mixin;

import com.george_vi.electroenergetics.content.wire_spool.WireCuttersWireInteractionBehaviour;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.simibubi.create.AllSoundEvents;

import io.github.galranex.voltworks.cord.CordPair;
import io.github.galranex.voltworks.cord.LooseCords;
import io.github.galranex.voltworks.reel.CableReels;
import io.github.galranex.voltworks.wallwire.WallSpace;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WireCuttersWireInteractionBehaviour.class, remap = false)
public class WireCuttersMixin {
    @Inject(method = "interactWire", at = @At("HEAD"), cancellable = true)
    private void voltworks$cutCord(NodeConnectionPoint point, Level level, Player player, ItemStack stack, CallbackInfo ci) {
        // On a client level this returns at once and the default behaviour runs.
        if (!(player.level() instanceof ServerLevel sl)) return;
        InWorldNodeConnection connection = new InWorldNodeConnection(point.node1(), point.node2());
        InfrastructureSavedData sd = InfrastructureSavedData.load(sl);
        WireData data = sd.getConnectionData(connection);
        // The sound is played at node1's source position, mapped through WallSpace.toWorld.
        BlockPos at = BlockPos.containing(WallSpace.toWorld(sl, point.node1().sourcePos().getCenter()));

        // With no wire data the default cutter is cancelled too, so nothing happens.
        if (data == null) { ci.cancel(); return; }

        // A reel winding back is checked before the cord test, so a reeled cord is wound back
        // rather than cut.
        if (CableReels.windBack(sl, connection)) {
            AllSoundEvents.WRENCH_REMOVE.playOnServer(sl, at);
            ci.cancel();
            return;
        }
        // Non-cord wires that no reel claims fall through to the default cut.
        if (CordPair.isCord(data.wireType())) {
            LooseCords.get(sl).cutLaid(connection);
            AllSoundEvents.WRENCH_REMOVE.playOnServer(sl, at);
            ci.cancel();
        }
    }
}
