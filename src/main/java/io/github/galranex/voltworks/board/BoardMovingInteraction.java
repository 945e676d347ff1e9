/*
 * Handles a player click on a board block carried by a moving contraption. It builds a ray from
 * the player's eye along the look direction in board-relative contraption space. On the client it
 * answers from the mirrored block entity's interactables. On the server it maps the contraption
 * position back to the board's world position and queues the ray on the BoardDevice there.
 */
package io.github.galranex.voltworks.board;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import io.github.galranex.voltworks.util.WiringTools;
import io.github.galranex.voltworks.wallwire.ContraptionWireView;
import io.github.galranex.voltworks.wallwire.FrozenDevices;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

public class BoardMovingInteraction extends MovingInteractionBehaviour {

    public static final BoardMovingInteraction INSTANCE = new BoardMovingInteraction();

    @Override
    public boolean handlePlayerInteraction(Player player, InteractionHand hand,
                                           BlockPos localPos, AbstractContraptionEntity target) {
        // Returning false leaves the click to the wiring tool's own handling.
        if (WiringTools.isWiringTool(player.getItemInHand(hand)))
            return false; // wiring tools keep their own handling

        var contraption = target.getContraption();
        // A missing contraption or block entry yields no info, and the click is not claimed.
        StructureTemplate.StructureBlockInfo info = contraption == null ? null
            : contraption.getBlocks().get(localPos);
        if (info == null || !(info.state().getBlock() instanceof BoardBlock))
            return false;

        // Ray endpoints in the contraption's local space, relative to the board, built from the
        // player's eye and look direction.
        Vec3 eye = player.getEyePosition();
        // Reach is extended two blocks past the player's interaction range.
        Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange() + 2.0));
        // Converted with partial tick 1, then shifted so the board block's corner is the origin.
        Vec3 origin = target.toLocalVector(eye, 1).subtract(localPos.getX(), localPos.getY(), localPos.getZ());
        Vec3 to = target.toLocalVector(end, 1).subtract(localPos.getX(), localPos.getY(), localPos.getZ());

        if (target.level().isClientSide) {
            // On the client, only a hit on an interactable part without a client screen counts.
            var mirror = contraption.getOrCreateClientContraptionLazy();
            BlockEntity be = mirror.getBlockEntity(localPos);
            if (be instanceof BoardBlockEntity board) {
                var hit = BoardBlock.pick(board.interactables(), info.state(), origin, to);
                // Parts that open a client screen return false here, as does a miss.
                return hit != null && !hit.clientScreen();
            }
            return false;
        }
        if (!(target.level() instanceof ServerLevel level) || !(contraption instanceof ContraptionWireView view))
            return false;
        // Resolves the board's world position through the contraption's frozen id; null means no
        // mapping exists.
        BlockPos world = FrozenDevices.get(level).worldPos(view.voltworks$frozenId(), localPos);
        if (world == null)
            return false;
        BoardDevice device = DevicesSavedData.load(level).getDevice(world, BoardDevice.class);
        if (device == null)
            return false;
        // Let the device resolve the ray against its parts.
        device.queueUseRay(info.state(), origin, to, player);
        // Claimed once queued, even if the ray later misses every part, because the device
        // resolves the hit afterwards.
        return true;
    }
}
