/*
 * Binds the shared design-table menu base to placed boards. The server builds the menu with a
 * board block entity, and the client builds it from the opening buffer. holderClass tells the base
 * which block entity type to accept at the sent position.
 */
package io.github.galranex.voltworks.circuits.editor;

import io.github.galranex.voltworks.board.BoardBlockEntity;
import io.github.galranex.voltworks.registry.VoltworksMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

/** Creative editing of a placed board's schematic, on the design table's edit screen. */
public class CircuitBoardEditMenu extends AbstractCircuitDesignTableMenu<BoardBlockEntity> {
    public CircuitBoardEditMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id, inv, extraData);
    }

    public CircuitBoardEditMenu(MenuType<?> type, int id, Inventory inv, BoardBlockEntity board) {
        super(type, id, inv, board);
    }

    /**
     * Uses the registered board-edit menu type, so callers need not pass one.
     */
    public static CircuitBoardEditMenu create(int id, Inventory inv, BoardBlockEntity board) {
        return new CircuitBoardEditMenu(VoltworksMenus.CIRCUIT_BOARD_EDIT.get(), id, inv, board);
    }

    @Override
    protected Class<BoardBlockEntity> holderClass() {
        // On the client, the base returns null when the block entity at the sent position is not a
        // board.
        return BoardBlockEntity.class;
    }
}
