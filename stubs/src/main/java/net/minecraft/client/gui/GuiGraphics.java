// Stand-in for Minecraft's GuiGraphics (host stand-in, written from the mod's calls): records drawn strings and item stacks.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Stand-in only: what was drawn, in order. */
    public final List<String> strings = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    public final List<ResourceLocation> textures = new ArrayList<>();
    public int fills;

    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;

    public GuiGraphics() {
        this(Minecraft.getInstance() == null ? 427 : Minecraft.getInstance().getWindow().getGuiScaledWidth(),
             Minecraft.getInstance() == null ? 240 : Minecraft.getInstance().getWindow().getGuiScaledHeight());
    }

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public PoseStack pose() { return pose; }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        strings.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /**
     * In the game this draws a tooltip box; here the text is only recorded as a drawn string.
     */
    public void renderTooltip(Font font, Component text, int x, int y) {
        drawString(font, text, x, y, -1);
    }


    /**
     * Only the stack is recorded; the position is ignored and nothing is drawn.
     */
    public void renderItem(ItemStack stack, int x, int y) {
        items.add(stack);
    }



    /**
     * Draws nothing; only the number of fill calls is counted.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills++;
    }



    public void flush() {}

    public void blit(ResourceLocation tex, int x, int y, int u, int v, int w, int h) {
        textures.add(tex);
    }

    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        textures.add(tex);
    }

    public void blit(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        textures.add(tex);
    }
}
