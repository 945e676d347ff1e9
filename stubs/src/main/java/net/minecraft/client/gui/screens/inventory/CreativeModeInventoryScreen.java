// Stand-in for Minecraft's CreativeModeInventoryScreen (host stand-in, written from the mod's calls): one tab's items in a scrolling 9x5 grid.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Grid slot clicks go to the base screen's server click, unlike Minecraft's creative screen, which
 * overrides slotClicked to pick, clone and delete stacks on the client.
 */
public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab selectedTab;
    private float scrollOffs;

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        this.imageHeight = 136;
        this.imageWidth = 195;
    }

    @Override
    protected void init() {
        super.init();
        if (selectedTab != null) selectTab(selectedTab);
    }

    /** Fills the grid with the tab's display items and scrolls to the top (public here so a run can pick a tab). */
    public void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false,
                minecraft != null && minecraft.level != null ? minecraft.level.registryAccess() : RegistryAccess.EMPTY));
        menu.items.clear();
        menu.items.addAll(tab.getDisplayItems());
        scrollOffs = 0.0f;
        menu.scrollTo(0.0f);
    }

    /** Stand-in only: the tab shown. */
    public static CreativeModeTab getSelectedTab() {
        return selectedTab;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!menu.canScroll()) return false;
        scrollOffs = menu.subtractInputFromScroll(scrollOffs, scrollY);
        menu.scrollTo(scrollOffs);
        return true;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.drawString(font, selectedTab == null ? "" : selectedTab.getDisplayName().getString(),
                leftPos + 8, topPos + 6, 0x404040, false);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();
        private final SimpleContainer grid = new SimpleContainer(45);

        public ItemPickerMenu(Player player) {
            super(null, 0);
            for (int row = 0; row < 5; row++)
                for (int col = 0; col < 9; col++)
                    addSlot(new Slot(grid, row * 9 + col, 9 + col * 18, 18 + row * 18));
            scrollTo(0.0f);
        }

        protected int calculateRowCount() {
            return Math.max(0, (items.size() + 8) / 9 - 5);
        }

        protected int getRowIndexForScroll(float scroll) {
            return Math.max((int) (scroll * calculateRowCount() + 0.5), 0);
        }


        protected float subtractInputFromScroll(float scroll, double input) {
            return Math.max(0.0f, Math.min(1.0f, scroll - (float) (input / calculateRowCount())));
        }

        public void scrollTo(float pos) {
            int first = getRowIndexForScroll(pos);
            for (int row = 0; row < 5; row++)
                for (int col = 0; col < 9; col++) {
                    int i = col + (row + first) * 9;
                    grid.setItem(col + row * 9, i >= 0 && i < items.size() ? items.get(i) : ItemStack.EMPTY);
                }
        }

        public boolean canScroll() {
            return items.size() > 45;
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }
}
