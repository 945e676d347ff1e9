package io.github.galranex.voltworks.client.tab;

import io.github.galranex.voltworks.VoltworksTabSections;
import io.github.galranex.voltworks.registry.VoltworksCreativeTabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Creative-tab section headers: client-only layout + rendering.
 */
public final class CreativeTabSectionsClient {
    private static final int PER_ROW = 9;
    private static final int FRAMES = 8;
    private static final int FRAME_MS = 110;
    private static final int[][] OUTLINE = {{-1,0},{1,0},{0,-1},{0,1}};

    /** Absolute row index of each header row in the laid-out tab -> Section. */
    private static final Map<Integer, VoltworksTabSections.Section> HEADER_ROWS = new HashMap<>();
    /** Whether our tab is the active tab, and which row is at the top. */
    private static boolean ourTabOpen;
    private static int currentFirstRow;

    private CreativeTabSectionsClient() {}

    /** Records the open tab and the current scroll row. */
    public static void setView(boolean open, int firstRow) {
        ourTabOpen = open;
        currentFirstRow = firstRow;
    }

    /** True if this screen slot should render a header instead of an item. */
    public static boolean isHeaderSlot(int slotIndex) {
        // Only the 45 visible slots (9 x 5) can be headers, and none when another tab is open.
        if (!ourTabOpen || slotIndex < 0 || slotIndex >= PER_ROW * 5) return false;
        // For example, with first row 2, slot 13 falls on absolute row 3.
        int row = currentFirstRow + slotIndex / PER_ROW;
        return HEADER_ROWS.containsKey(row);
    }

    public static boolean isOurTab(CreativeModeTab tab) {
        return tab != null && tab == VoltworksCreativeTabs.TAB.get();
    }

    /**
     * Regroup {@code menuItems} into rows, in place: each non-empty section gets
     * a blank header row followed by its items padded to a full row, then all
     * unsectioned items follow.
     */
    public static void layout(List<ItemStack> menuItems, CreativeModeTab tab) {
        // One stack per item.
        Map<Item, ItemStack> available = new LinkedHashMap<>();
        // putIfAbsent keeps the first stack of each item, so duplicates are dropped.
        for (ItemStack st : tab.getDisplayItems())
            available.putIfAbsent(st.getItem(), st);

        List<ItemStack> out = new ArrayList<>();
        HEADER_ROWS.clear();
        for (VoltworksTabSections.Section s : VoltworksTabSections.sections()) {
            List<ItemStack> items = new ArrayList<>();
            for (Item item : s.items()) {
                // Removing the item means it shows only in the first section that lists it, and
                // never again in the unsectioned tail.
                ItemStack st = available.remove(item);
                if (st != null) items.add(st);
            }
            // Sections with no available items get no header row.
            if (items.isEmpty()) continue;
            // Previous sections are padded, so out.size() is a multiple of 9 here. For example,
            // size 27 gives header row 3.
            HEADER_ROWS.put(out.size() / PER_ROW, s);
            for (int i = 0; i < PER_ROW; i++) out.add(ItemStack.EMPTY);
            out.addAll(items);
            while (out.size() % PER_ROW != 0) out.add(ItemStack.EMPTY);
        }
        // Unsectioned items keep tab order and are not padded.
        out.addAll(available.values());
        // The caller's list is filled in place, so it keeps its reference.
        menuItems.clear();
        menuItems.addAll(out);
    }

    /** Render the animated banners over the visible header rows. */
    public static void renderBanners(GuiGraphics g, int left, int top, int firstRow,
            int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        for (int i = 0; i < 5; i++) {
            VoltworksTabSections.Section s = HEADER_ROWS.get(firstRow + i);
            if (s == null) continue;
            // 162 px is 9 slots of 18 px.
            int x = left + 8; // 162 px wide banner over a grid row
            int y = top + 17 + i * 18;
            int w = 162, h = 18;
            var tex = ResourceLocation.fromNamespaceAndPath("voltworks",
                    "textures/gui/sections/" + s.id() + ".png");
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            // Animates only while hovered; otherwise frame 0 is used. For example, at 1000 ms,
            // 1000 / 110 = 9 and 9 % 8 = 1.
            int frame = hover ? (int) ((Util.getMillis() / FRAME_MS) % FRAMES) : 0;
            // The texture is a vertical strip of 8 frames, each 18 px tall, 144 px in total. Frame
            // n starts at v = n * 18.
            g.blit(tex, x, y, 0, frame * h, w, h, w, h * FRAMES);
            MutableComponent title = Component.translatable(s.titleKey());
            int tx = x + 9, ty = y + 5;
            for (int[] o : OUTLINE)
                g.drawString(font, title, tx + o[0], ty + o[1], 0xFF0A0E12, false);
            g.drawString(font, title, tx, ty, s.text(), false);
        }
    }
}
