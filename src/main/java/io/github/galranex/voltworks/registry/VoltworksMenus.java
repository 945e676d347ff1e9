/*
 * Registers the four menu types for the circuit design table screens and the board editor under
 * the voltworks namespace. Each is built with IMenuTypeExtension.create, so the client rebuilds
 * its menu from the extra buffer the server sends when opening it. The constructor receives the
 * id, the player inventory and that buffer. The constructor and the writer on the opening side
 * must read and write the buffer in the same order.
 */
package io.github.galranex.voltworks.registry;

import io.github.galranex.voltworks.circuits.editor.CircuitBoardEditMenu;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableEditMenu;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableLoadMenu;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class VoltworksMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "voltworks");

    /**
     * The factory reads its own type back through VoltworksMenus.CIRCUIT_DESIGN_TABLE.get(). This
     * self-reference is legal because the lambda runs when a menu opens, long after the field has
     * been assigned. The same pattern holds for the three types below.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CircuitDesignTableMenu>> CIRCUIT_DESIGN_TABLE =
            MENUS.register("circuit_design_table", () -> IMenuTypeExtension.create((id, inv, buf) ->
                    new CircuitDesignTableMenu(VoltworksMenus.CIRCUIT_DESIGN_TABLE.get(), id, inv, buf)));

    public static final DeferredHolder<MenuType<?>, MenuType<CircuitDesignTableEditMenu>> CIRCUIT_DESIGN_TABLE_EDIT =
            MENUS.register("circuit_design_table_edit", () -> IMenuTypeExtension.create((id, inv, buf) ->
                    new CircuitDesignTableEditMenu(VoltworksMenus.CIRCUIT_DESIGN_TABLE_EDIT.get(), id, inv, buf)));
    public static final DeferredHolder<MenuType<?>, MenuType<CircuitDesignTableLoadMenu>> CIRCUIT_DESIGN_TABLE_LOAD =
            MENUS.register("circuit_design_table_load", () -> IMenuTypeExtension.create((id, inv, buf) ->
                    new CircuitDesignTableLoadMenu(VoltworksMenus.CIRCUIT_DESIGN_TABLE_LOAD.get(), id, inv, buf)));
    public static final DeferredHolder<MenuType<?>, MenuType<CircuitBoardEditMenu>> CIRCUIT_BOARD_EDIT =
            MENUS.register("circuit_board_edit", () -> IMenuTypeExtension.create((id, inv, buf) ->
                    new CircuitBoardEditMenu(VoltworksMenus.CIRCUIT_BOARD_EDIT.get(), id, inv, buf)));

    /**
     * Must be called with the mod event bus before any of these menus is opened.
     */
    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
