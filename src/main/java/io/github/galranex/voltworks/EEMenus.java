/*
 * Registers the mod's four circuit-editing menu types in one deferred menu register, and attaches
 * that register to an event bus. Each entry pairs a registry name with a factory that builds its
 * menu from a window id, the player's inventory and a network buffer of extra opening data.
 */
package io.github.galranex.voltworks;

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

public class EEMenus {
    /**
     * Entries are named under the mod's id, and each holder resolves only after this register is
     * attached to the bus.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, Voltworks.MOD_ID);

    /**
     * The factory reads its own holder inside the lambda, which runs only when a menu is built,
     * after registration, so the type it looks up already exists.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CircuitDesignTableMenu>> CIRCUIT_DESIGN_TABLE =
            MENUS.register("circuit_design_table", () -> IMenuTypeExtension.create(
                    (id, inv, buf) -> new CircuitDesignTableMenu(EEMenus.CIRCUIT_DESIGN_TABLE.get(), id, inv, buf)
            ));

    public static final DeferredHolder<MenuType<?>, MenuType<CircuitDesignTableEditMenu>> CIRCUIT_DESIGN_TABLE_EDIT =
            MENUS.register("circuit_design_table_edit", () -> IMenuTypeExtension.create(
                    (id, inv, buf) -> new CircuitDesignTableEditMenu(EEMenus.CIRCUIT_DESIGN_TABLE_EDIT.get(), id, inv, buf)
            ));

    public static final DeferredHolder<MenuType<?>, MenuType<CircuitDesignTableLoadMenu>> CIRCUIT_DESIGN_TABLE_LOAD =
            MENUS.register("circuit_design_table_load", () -> IMenuTypeExtension.create(
                    (id, inv, buf) -> new CircuitDesignTableLoadMenu(EEMenus.CIRCUIT_DESIGN_TABLE_LOAD.get(), id, inv, buf)
            ));

    public static final DeferredHolder<MenuType<?>, MenuType<CircuitBoardEditMenu>> CIRCUIT_BOARD_EDIT =
            MENUS.register("circuit_board_edit", () -> IMenuTypeExtension.create(
                    (id, inv, buf) -> new CircuitBoardEditMenu(EEMenus.CIRCUIT_BOARD_EDIT.get(), id, inv, buf)
            ));

    /**
     * Call once with the mod event bus during mod construction; otherwise the holders stay unbound
     * and their get() throws.
     */
    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
