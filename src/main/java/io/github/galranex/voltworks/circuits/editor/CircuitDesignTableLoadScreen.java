/*
 * Lists the preset schematic names as a two-column grid of buttons. A click builds that preset on
 * the client and sends it to be saved into the open table under its name. Back asks the server for
 * the table's main screen.
 */
package io.github.galranex.voltworks.circuits.editor;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.board.TestBoards;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.client.UiSounds;
import io.github.galranex.voltworks.network.ChangeScreenPayload;
import io.github.galranex.voltworks.network.SaveSchematicPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The table's load screen: one button per ready-made schematic; choosing one saves it into the
 * table under its name (the server then returns to the main screen). Back returns without loading.
 */
public class CircuitDesignTableLoadScreen extends AbstractContainerScreen<CircuitDesignTableLoadMenu> {
    public CircuitDesignTableLoadScreen(CircuitDesignTableLoadMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        // The height grows by 22 per row of two buttons, rounding up: 5 names give (5 + 1) / 2 = 3
        // rows and 40 + 66 = 106 pixels, the 40 covering the title area and the Back button.
        imageHeight = 40 + 22 * ((TestBoards.NAMES.size() + 1) / 2);
        inventoryLabelY = imageHeight;
    }

    @Override
    protected void init() {
        super.init();
        for (int i = 0; i < TestBoards.NAMES.size(); i++) {
            String name = TestBoards.NAMES.get(i);
            // Index i goes to column i % 2 and row i / 2, so the third name sits at the left of
            // the second row.
            addRenderableWidget(Button.builder(Component.literal(name), b -> load(name))
                    .bounds(leftPos + 8 + (i % 2) * 82, topPos + 16 + (i / 2) * 22, 78, 20).build());
        }
        // Back is anchored 24 pixels above the bottom edge, which puts it just under the last
        // preset row.
        addRenderableWidget(Button.builder(Component.translatable("voltworks.gui.design_table.back"), b -> back())
                .bounds(leftPos + 8, topPos + imageHeight - 24, 60, 20).build());
    }

    /** Sends the named schematic to be saved into the table. */
    public void load(String name) {
        CircuitDesignTableBlockEntity table = menu.contentHolder;
        if (table == null)
            return;
        // Preset ids become registry names through Voltworks.asResource and are looked up in the
        // component registry; a null preset plays the fail sound and sends nothing.
        TestBoards.Preset preset = TestBoards.build(name, id -> ComponentRegistry.REGISTRY.get(Voltworks.asResource(id)));
        if (preset == null) {
            UiSounds.FAIL.play();
            return;
        }
        UiSounds.CLICK.play();
        PacketDistributor.sendToServer(SaveSchematicPayload.save(table, name, preset.schematic()));
    }

    private void back() {
        // With no table bound, nothing is sent and the screen stays open.
        if (menu.contentHolder != null)
            PacketDistributor.sendToServer(new ChangeScreenPayload(menu.contentHolder.getBlockPos(),
                    CircuitDesignTableBlockEntity.MAIN_SCREEN));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }
}
