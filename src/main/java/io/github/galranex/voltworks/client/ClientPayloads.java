/*
 * Applies board payloads on the client by finding the board block entity at the payload's position
 * and handing it the payload's data. Two handlers look in the client level itself, while the
 * contraption handler resolves the entity id to a contraption entity and searches that
 * contraption's client-side copy of its carried blocks. Every handler quietly drops the payload
 * when there is no client level or no board at the position.
 */
package io.github.galranex.voltworks.client;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import io.github.galranex.voltworks.board.BoardBlockEntity;
import io.github.galranex.voltworks.network.BoardSchematicPayload;
import io.github.galranex.voltworks.network.BoardStatePayload;
import io.github.galranex.voltworks.network.ContraptionBoardPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/** Client handlers of the board payloads: they update the board block entity they name. */
public final class ClientPayloads {
    private ClientPayloads() {}

    public static void schematic(BoardSchematicPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        // The pattern test skips both an empty position and a block entity of another type.
        if (level != null && level.getBlockEntity(payload.pos()) instanceof BoardBlockEntity board)
            board.applyFull(payload.tag(), level.registryAccess());
    }

    public static void state(BoardStatePayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && level.getBlockEntity(payload.pos()) instanceof BoardBlockEntity board)
            board.applyState(payload, level.registryAccess());
    }

    /** Applies a full tag and/or a delta to the board on a contraption's client copy. */
    public static void contraptionBoard(ContraptionBoardPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null)
            return;
        Entity entity = level.getEntity(payload.entity());
        // The entity may be missing, may not be a contraption, or may have no contraption yet, and
        // each case ends the handler.
        if (!(entity instanceof AbstractContraptionEntity contraptionEntity) || contraptionEntity.getContraption() == null)
            return;
        // Carried blocks are looked up in the contraption's client copy rather than the level, so
        // the position is contraption-local.
        var mirror = contraptionEntity.getContraption().getOrCreateClientContraptionLazy();
        if (!(mirror.getBlockEntity(payload.pos()) instanceof BoardBlockEntity board))
            return;
        // The full tag is applied before the state, so a delta sent in the same payload lands on
        // the freshly loaded board; either part may be null.
        if (payload.full() != null)
            board.applyFull(payload.full(), level.registryAccess());
        if (payload.state() != null)
            board.applyState(payload.state(), level.registryAccess());
    }
}
