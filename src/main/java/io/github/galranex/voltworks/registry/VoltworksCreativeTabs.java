/*
 * Registers the single creative tab, named "main" under the voltworks namespace, and hands the
 * filling of its contents to VoltworksTabSections.
 */
package io.github.galranex.voltworks.registry;

import io.github.galranex.voltworks.VoltworksTabSections;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The Voltworks creative tab. Its contents are filled in by {@link VoltworksTabSections}. */
public final class VoltworksCreativeTabs { private VoltworksCreativeTabs() {}

    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "voltworks");

    /**
     * The icon is a supplier, so the COPPER_CIRCUIT item is resolved only when the tab is drawn,
     * after item registration. The display parameters are not passed on, so the listing cannot
     * depend on enabled features or operator permissions.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
        TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.voltworks"))
            .icon(() -> VoltworksItems.COPPER_CIRCUIT.get().getDefaultInstance())
            .displayItems((params, out) -> VoltworksTabSections.fill(out))
            .build());

    public static void register(IEventBus bus) { TABS.register(bus); }
}
