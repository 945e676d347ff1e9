package io.github.galranex.voltworks;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.george_vi.electroenergetics.content.wire_spool.WireSpoolItem;
import com.simibubi.create.content.contraptions.Contraption;

import io.github.galranex.voltworks.circuits.CircuitItems;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.components.Components;
import io.github.galranex.voltworks.mixin.WireSpoolItemAccessor;
import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksBlocks;
import io.github.galranex.voltworks.registry.VoltworksContraptions;
import io.github.galranex.voltworks.registry.VoltworksCreativeTabs;
import io.github.galranex.voltworks.registry.VoltworksDevices;
import io.github.galranex.voltworks.registry.VoltworksEntities;
import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.registry.VoltworksMenus;
import io.github.galranex.voltworks.registry.VoltworksRecipes;
import io.github.galranex.voltworks.registry.VoltworksSounds;
import io.github.galranex.voltworks.registry.VoltworksWireTypes;
import io.github.galranex.voltworks.wallwire.ContraptionWireView;

import java.util.List;

import net.neoforged.fml.loading.HostBootstrap;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.Test;

/** The start: the host loads the mod as NeoForge would. */
class ModLoadTest {

    @Test
    void everyRegisterIsBoundAndTheMixinsAreApplied() {
        HostBootstrap.boot();
        HostBootstrap.tick();
        List<DeferredHolder<?, ?>> holders = List.of(VoltworksBlocks.BOARD, VoltworksItems.BOARD_ITEM,
                VoltworksBlockEntities.BOARD_BE, VoltworksDevices.BOARD_DEVICE, VoltworksWireTypes.COPPER_CORD,
                VoltworksContraptions.SOLAR_PANEL_BEARING_CONTRAPTION, VoltworksRecipes.BOARD_DYEING,
                VoltworksCreativeTabs.TAB, VoltworksMenus.CIRCUIT_DESIGN_TABLE, VoltworksSounds.BUZZER,
                VoltworksEntities.CABLE_END, CircuitItems.ACID_TYPE, CircuitItems.ACID, Components.SWITCH);
        for (DeferredHolder<?, ?> holder : holders)
            assertTrue(holder.isBound(), holder.getId().toString());
        assertNotNull(ComponentRegistry.getItem(Components.SWITCH.get()), "component items are registered");
        assertTrue(WireSpoolItemAccessor.class.isAssignableFrom(WireSpoolItem.class));
        assertTrue(ContraptionWireView.class.isAssignableFrom(Contraption.class));
    }
}
