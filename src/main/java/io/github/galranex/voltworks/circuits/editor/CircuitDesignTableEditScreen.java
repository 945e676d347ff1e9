/*
 * Lets the player edit a circuit layout on a copy of the holder's schematic; edits land on that
 * copy and leave the screen only when Save sends it. Grid clicks become cell coordinates and go to
 * clickCell or rightClickCell, which act on the current tool, the palette index and any pending
 * trace start. Selecting a part rebuilds the property widgets, which change that part's entries
 * directly. Palette steps, tool buttons and dragged-in items all pass through setTool, which drops
 * a half-drawn trace.
 */
package io.github.galranex.voltworks.circuits.editor;

import io.github.galranex.voltworks.circuits.components.Component;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.components.properties.BooleanProperty;
import io.github.galranex.voltworks.circuits.components.properties.FloatProperty;
import io.github.galranex.voltworks.circuits.components.properties.PropertyEntry;
import io.github.galranex.voltworks.circuits.gui.PropertyWidget;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.client.UiSounds;
import io.github.galranex.voltworks.network.ChangeScreenPayload;
import io.github.galranex.voltworks.network.SaveSchematicPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The schematic editor, for the design table and for creative board edits: a 16×16 grid where the
 * chosen component is placed with a click, or front/back traces are drawn from cell to cell
 * along a row or column. Clicking a placed part selects it and shows a widget per editable
 * property (click the left half to lower, the right half to raise or toggle); right-click removes
 * it. Save sends the edited copy; Back returns to the table's main screen (or
 * closes a board edit).
 */
public class CircuitDesignTableEditScreen<M extends AbstractCircuitDesignTableMenu<?>> extends AbstractContainerScreen<M> {
    /**
     * Grid side in cells and cell size in pixels, so the grid spans 16 × 10 = 160 pixels each way.
     */
    public static final int GRID = 16;
    public static final int CELL = 10;
    /**
     * Grid offset inside the panel; doubled, it also gives the gap before the button column, which
     * starts at 8 * 2 + 160 = 176.
     */
    private static final int GRID_X = 8;
    private static final int GRID_Y = 18;

    public enum Tool { COMPONENT, FRONT_TRACE, BACK_TRACE }

    /**
     * Every registered component, in registry order; selected indexes into it, and the < and >
     * buttons wrap around it.
     */
    private final List<Component> palette = new ArrayList<>();
    /**
     * Made lazily by working() and then kept, so later changes to the holder's schematic do not
     * show here.
     */
    private @Nullable CircuitSchematic working;
    private Tool tool = Tool.COMPONENT;
    private int selected;
    /** First cell of the trace being drawn, {x, y}, or null. */
    private int @Nullable [] traceStart;
    /** The part whose properties are shown, or null. */
    private @Nullable PlacedComponent selectedPart;
    private final List<PropertyWidget<?, ?>> propertyWidgets = new ArrayList<>();

    public CircuitDesignTableEditScreen(M menu, Inventory inventory, net.minecraft.network.chat.Component title) {
        super(menu, inventory, title);
        // Width 16 + 160 + 88 = 264: margins, grid and an 88-pixel column for the buttons.
        imageWidth = GRID_X * 2 + GRID * CELL + 88;
        // Room below the buttons for four property widgets.
        imageHeight = GRID_Y + 160 + 4 * 22 + 8;
        // Moves the player-inventory label down to the panel's bottom edge, clear of the grid.
        inventoryLabelY = imageHeight;
        for (Component component : ComponentRegistry.entries())
            palette.add(component);
    }

    /** The schematic being edited: a copy of the holder's, made on first use. */
    public @Nullable CircuitSchematic working() {
        // Stays null while the holder or its level is missing, and the callers here then stop
        // early.
        if (working == null && menu.contentHolder != null && menu.contentHolder.getLevel() != null) {
            var registries = menu.contentHolder.getLevel().registryAccess();
            // The copy is a round trip through the full NBT form, runtime-only properties
            // included, so it starts equal to the holder's schematic but shares no list with it.
            working = CircuitSchematic.fromNbt(registries, menu.contentHolder.getSchematic().serializeNbt(registries));
        }
        return working;
    }

    public Tool tool() {
        return tool;
    }

    public @Nullable Component selectedComponent() {
        return palette.isEmpty() ? null : palette.get(selected);
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos + GRID_X * 2 + GRID * CELL;
        int y = topPos + GRID_Y;
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.literal("<"), b -> cycle(-1))
                .bounds(x, y, 20, 20).build());
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.literal(">"), b -> cycle(1))
                .bounds(x + 60, y, 20, 20).build());
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.translatable("voltworks.gui.design_table.front_trace"),
                b -> setTool(Tool.FRONT_TRACE)).bounds(x, y + 48, 80, 20).build());
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.translatable("voltworks.gui.design_table.back_trace"),
                b -> setTool(Tool.BACK_TRACE)).bounds(x, y + 72, 80, 20).build());
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.translatable("voltworks.gui.design_table.save"),
                b -> save()).bounds(x, y + 112, 80, 20).build());
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.translatable("voltworks.gui.design_table.back"),
                b -> back()).bounds(x, y + 136, 80, 20).build());
        // init can run again, for example on resize, after the old widgets were cleared; the list
        // is emptied and the selected part's widgets are rebuilt at the new position.
        propertyWidgets.clear();
        selectPart(selectedPart);
    }

    public @Nullable PlacedComponent selectedPart() {
        return selectedPart;
    }

    public List<PropertyWidget<?, ?>> propertyWidgets() {
        return propertyWidgets;
    }

    /** Shows the property widgets of {@code placed} (none for null) below the grid. */
    @SuppressWarnings("unchecked")
    public void selectPart(@Nullable PlacedComponent placed) {
        // Old widgets leave the screen before the list is reset; otherwise they would stay drawn
        // and clickable.
        for (PropertyWidget<?, ?> widget : propertyWidgets)
            removeWidget(widget);
        propertyWidgets.clear();
        selectedPart = placed;
        if (placed == null)
            return;
        // The widgets stack in the button column, 10 pixels in, starting level with the grid's
        // bottom edge at topPos + 178.
        int x = leftPos + GRID_X * 2 + GRID * CELL + 10;
        int y = topPos + GRID_Y + 160;
        for (PropertyEntry<?> entry : placed.entries()) {
            // Properties other than float and boolean ones get no widget either, and y advances
            // only for widgets actually added, so the column has no gaps.
            if (entry.property.isHidden() || !entry.property.isStored())
                continue;
            PropertyWidget<?, ?> widget = null;
            // The casts below are backed by these instanceof checks on the property.
            if (entry.property instanceof FloatProperty)
                widget = new FloatWidget(font, x, y, (PropertyEntry<Float>) entry);
            else if (entry.property instanceof BooleanProperty)
                widget = new BooleanWidget(font, x, y, (PropertyEntry<Boolean>) entry);
            if (widget == null)
                continue;
            propertyWidgets.add(addRenderableWidget(widget));
            y += 22;
        }
    }

    /**
     * Returns the first part in list order whose footprint covers cell (x, y); a part at (3, 4)
     * with a 2 × 1 footprint covers (3, 4) and (4, 4).
     */
    private @Nullable PlacedComponent partAt(CircuitSchematic schematic, int x, int y) {
        for (PlacedComponent placed : schematic.components()) {
            var footprint = placed.footprint();
            if (x >= placed.x && y >= placed.y && x < placed.x + footprint.getWidth() && y < placed.y + footprint.getHeight())
                return placed;
        }
        return null;
    }

    private void cycle(int step) {
        if (palette.isEmpty())
            return;
        // floorMod keeps the index in range when stepping back from 0: with 5 entries, 0 − 1 gives
        // 4.
        selected = Math.floorMod(selected + step, palette.size());
        setTool(Tool.COMPONENT);
        UiSounds.SELECT_COMPONENT.play();
    }

    public void setTool(Tool tool) {
        this.tool = tool;
        // A pending trace start is dropped on every tool change, so it never carries over to the
        // other layer.
        traceStart = null;
    }

    /** Picks the component made from {@code item} (a dragged-in ingredient). */
    public void toolSelect(Item item) {
        for (int i = 0; i < palette.size(); i++) {
            // Compared by identity; the first matching component wins, and an item with no match
            // changes nothing and plays no sound.
            if (ComponentRegistry.getItem(palette.get(i)) == item) {
                selected = i;
                setTool(Tool.COMPONENT);
                UiSounds.SELECT_COMPONENT.play();
                return;
            }
        }
    }

    /** The grid's screen area, where ingredients can be dropped. */
    public Rect2i ghostTarget() {
        // 160 × 160 pixels at the grid's on-screen corner, the same area that mouseClicked maps to
        // cells.
        return new Rect2i(leftPos + GRID_X, topPos + GRID_Y, GRID * CELL, GRID * CELL);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Pixel to cell: a click at leftPos + 8 + 37 gives floor(3.7) = 3, while points left of or
        // above the grid give negative cells.
        int cx = (int) Math.floor((mouseX - leftPos - GRID_X) / CELL);
        int cy = (int) Math.floor((mouseY - topPos - GRID_Y) / CELL);
        if (cx >= 0 && cy >= 0 && cx < GRID && cy < GRID && mouseX >= leftPos + GRID_X && mouseY >= topPos + GRID_Y) {
            if (button == 1) {
                rightClickCell(cx, cy);
                return true;
            }
            // Only left clicks act; other buttons on the grid are still consumed, so the container
            // screen does not also handle them.
            if (button == 0)
                clickCell(cx, cy);
            return true;
        }
        // Clicks off the grid get the container screen's normal handling, which reaches the
        // buttons and property widgets.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** A left click on grid cell (x, y) with the current tool. */
    public void clickCell(int x, int y) {
        CircuitSchematic schematic = working();
        if (schematic == null)
            return;
        if (tool == Tool.COMPONENT) {
            Component component = selectedComponent();
            if (component == null) {
                UiSounds.FAIL.play();
                return;
            }
            // Clicking any cell of an existing part selects that part instead of trying to place
            // the chosen component.
            PlacedComponent there = partAt(schematic, x, y);
            if (there != null) {
                selectPart(there);
                UiSounds.SELECT_COMPONENT.play();
                return;
            }
            // The clicked cell becomes the new part's top-left corner; placeComponent refuses a
            // footprint that would leave the grid or overlap, so a two-wide part at x = 15 fails
            // because 15 + 2 > 16.
            PlacedComponent placed = new PlacedComponent(component, x, y, null);
            if (!schematic.placeComponent(placed, x, y)) {
                UiSounds.FAIL.play();
                return;
            }
            selectPart(placed);
            UiSounds.PLACE_COMPONENT.play();
            return;
        }
        if (traceStart == null) {
            traceStart = new int[]{x, y};
            return;
        }
        int sx = traceStart[0], sy = traceStart[1];
        // A diagonal click fails but keeps the start, so another end can still be picked.
        if (sx != x && sy != y) {
            // Traces run along one row or one column.
            UiSounds.FAIL.play();
            return;
        }
        var layer = tool == Tool.FRONT_TRACE ? schematic.front() : schematic.back();
        // Ends are ordered before drawing: start (7, 5), then a click on (2, 5) draws row 5 from 2
        // to 7, setting a right link on cells 2 to 6 and a junction on both ends. Clicking the
        // start cell again draws nothing but still moves on.
        if (sy == y && sx != x)
            layer.addHorizontalLine(y, Math.min(sx, x), Math.max(sx, x));
        else if (sx == x && sy != y)
            layer.addVerticalLine(x, Math.min(sy, y), Math.max(sy, y));
        // The trace goes on from its end.
        traceStart = new int[]{x, y};
        UiSounds.PLACE_TRACE.play();
    }

    /** A right click: ends a trace in progress, otherwise removes the part on the cell. */
    public void rightClickCell(int x, int y) {
        // While a trace is pending, a right click only cancels it; a second right click is needed
        // to remove a part.
        if (traceStart != null) {
            traceStart = null;
            return;
        }
        CircuitSchematic schematic = working();
        PlacedComponent there = schematic == null ? null : partAt(schematic, x, y);
        // Nothing happens and no sound plays when the cell is empty or the part could not be
        // removed.
        if (there == null || !schematic.removeComponent(there))
            return;
        // The widgets of a removed selected part go with it; removing any other part keeps the
        // current selection.
        if (there == selectedPart)
            selectPart(null);
        UiSounds.DELETE_AREA.play();
    }

    /** Sends the edited schematic under the holder's current name. */
    public void save() {
        CircuitSchematic schematic = working();
        if (schematic == null || menu.contentHolder == null)
            return;
        // An empty holder name is sent as null.
        String name = menu.contentHolder.getSchematicName();
        UiSounds.CLICK.play();
        PacketDistributor.sendToServer(SaveSchematicPayload.save(menu.contentHolder, name.isEmpty() ? null : name, schematic));
    }

    private void back() {
        // A design table is asked through the server to switch to its main screen; any other
        // holder, or none, just closes this screen on the client.
        if (menu.contentHolder instanceof CircuitDesignTableBlockEntity table)
            PacketDistributor.sendToServer(new ChangeScreenPayload(table.getBlockPos(), CircuitDesignTableBlockEntity.MAIN_SCREEN));
        else
            onClose();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        int gx = leftPos + GRID_X, gy = topPos + GRID_Y;
        graphics.fill(gx, gy, gx + GRID * CELL, gy + GRID * CELL, 0xFF1E5A2A);
        CircuitSchematic schematic = working();
        if (schematic == null)
            return;
        for (PlacedComponent placed : schematic.components()) {
            var footprint = placed.footprint();
            // Each part is a dark rectangle inset one pixel per side: a 2 × 1 part at (3, 4) fills
            // gx + 31, gy + 41 to gx + 49, gy + 49, so neighbouring parts stay visibly apart.
            graphics.fill(gx + placed.x * CELL + 1, gy + placed.y * CELL + 1,
                    gx + (placed.x + footprint.getWidth()) * CELL - 1, gy + (placed.y + footprint.getHeight()) * CELL - 1,
                    0xFF303030);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        // Label positions are relative to the panel, so the name lands at (176, 44), just under
        // the < and > row.
        Component component = selectedComponent();
        // No name is drawn when the palette is empty or the component maps to no item.
        Item item = component == null ? null : ComponentRegistry.getItem(component);
        if (item != null)
            graphics.drawString(font, item.getDescription(),
                    GRID_X * 2 + GRID * CELL, GRID_Y + 26, 0x404040, false);
    }

    /** A number property: the left half lowers it, the right half raises it, by a twentieth of its range. */
    public static class FloatWidget extends PropertyWidget<Float, PropertyEntry<Float>> {
        public FloatWidget(Font font, int x, int y, PropertyEntry<Float> property) {
            super(font, x, y, property);
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            FloatProperty p = (FloatProperty) property.property;
            // With min 0 and max 10 the step is 0.5, and a right-half click on 9.8 gives 10.3,
            // which is clamped to 10.
            float step = (p.max() - p.min()) / 20f;
            float value = property.get() + (mouseX < getX() + width / 2.0 ? -step : step);
            property.set(Math.max(p.min(), Math.min(p.max(), value)));
            UiSounds.CLICK.play();
        }

        @Override
        protected void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF505050);
            // The minus and plus marks show which half lowers the value and which half raises it.
            graphics.drawString(textRenderer, "- " + property.getString() + " +", getX() + 2, getY() + 6, 0xFFFFFF, false);
        }
    }

    /** An on/off property: a click toggles it. */
    public static class BooleanWidget extends PropertyWidget<Boolean, PropertyEntry<Boolean>> {
        public BooleanWidget(Font font, int x, int y, PropertyEntry<Boolean> property) {
            super(font, x, y, property);
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            property.set(!property.get());
            UiSounds.CLICK.play();
        }

        @Override
        protected void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF505050);
            graphics.drawString(textRenderer, property.getString(), getX() + 2, getY() + 6, 0xFFFFFF, false);
        }
    }
}
