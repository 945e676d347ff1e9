/*
 * Hands construction of the load screen's menu to the shared base menu, either from the buffer
 * sent when the menu opens or from a table already at hand.
 */
package io.github.galranex.voltworks.circuits.editor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

/** Menu behind the design table's load screen; it has no slots. */
public class CircuitDesignTableLoadMenu extends AbstractCircuitDesignTableMenu<CircuitDesignTableBlockEntity> {
    public CircuitDesignTableLoadMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id, inv, extraData);
    }

    public CircuitDesignTableLoadMenu(MenuType<?> type, int id, Inventory inv, CircuitDesignTableBlockEntity table) {
        super(type, id, inv, table);
    }

    /**
     * Names the design table block entity as the holder class the base menu expects.
     */
    @Override
    protected Class<CircuitDesignTableBlockEntity> holderClass() {
        return CircuitDesignTableBlockEntity.class;
    }
}
