/*
 * The table's main screen acts only through payloads sent to the server, each naming the table,
 * plus click sounds. Edit and Load ask for a screen switch, Read and Write for an action on the
 * holder item. Buttons do nothing while the menu has no table.
 */
package io.github.galranex.voltworks.circuits.editor;

import io.github.galranex.voltworks.client.UiSounds;
import io.github.galranex.voltworks.network.ChangeScreenPayload;
import io.github.galranex.voltworks.network.SaveSchematicPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The table's main screen: the schematic holder slot, Edit and Load (which switch screens), and
 * Read / Write, which load the holder item's schematic or write the table's onto it.
 */
public class CircuitDesignTableScreen extends AbstractContainerScreen<CircuitDesignTableMenu> {
    public CircuitDesignTableScreen(CircuitDesignTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 176 × 166 is the usual size for one container above the player inventory, which fits the
        // menu's player slots starting at y = 84.
        imageWidth = 176;
        imageHeight = 166;
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos + 8;
        int y = topPos + 18;
        // Edit and Load sit in a left column at x 8, Read and Write in a right column at x 108,
        // each pair 24 pixels apart.
        addRenderableWidget(Button.builder(Component.translatable("voltworks.gui.design_table.edit"),
                b -> changeScreen(CircuitDesignTableBlockEntity.EDIT_SCREEN)).bounds(x, y, 60, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("voltworks.gui.design_table.load"),
                b -> changeScreen(CircuitDesignTableBlockEntity.LOAD_SCREEN)).bounds(x, y + 24, 60, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("voltworks.gui.design_table.read"),
                b -> itemAction(true)).bounds(leftPos + 108, y, 60, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("voltworks.gui.design_table.write"),
                b -> itemAction(false)).bounds(leftPos + 108, y + 24, 60, 20).build());
    }

    private void changeScreen(int index) {
        if (menu.contentHolder == null)
            return;
        UiSounds.CLICK.play();
        // Only the table's position and the screen index are sent; this screen does not change
        // anything itself.
        send(new ChangeScreenPayload(menu.contentHolder.getBlockPos(), index));
    }

    /** Read (load = true) or write the holder item. */
    private void itemAction(boolean load) {
        if (menu.contentHolder == null)
            return;
        UiSounds.CLICK.play();
        // Uses the same payload type as saving, built with action and the read/write flag.
        send(SaveSchematicPayload.action(menu.contentHolder, load));
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        // The holder slot's frame.
        graphics.fill(leftPos + CircuitDesignTableMenu.HOLDER_X - 1, topPos + CircuitDesignTableMenu.HOLDER_Y - 1,
                leftPos + CircuitDesignTableMenu.HOLDER_X + 17, topPos + CircuitDesignTableMenu.HOLDER_Y + 17, 0xFF8B8B8B);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        // Shows the table's schematic name just below the holder slot, but only when it is not
        // empty; coordinates here are panel-relative.
        if (menu.contentHolder != null && !menu.contentHolder.getSchematicName().isEmpty())
            graphics.drawString(font, menu.contentHolder.getSchematicName(), 8, 62, 0x404040, false);
    }
}
