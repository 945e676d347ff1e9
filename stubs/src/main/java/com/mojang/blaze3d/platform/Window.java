// Stand-in for Minecraft's Window (host stand-in, written from the mod's calls): fixed sizes, no real window.
package com.mojang.blaze3d.platform;

public class Window {
    public int width = 854;
    public int height = 480;
    public double guiScale = 2.0;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
    public long getWindow() { return 0L; }
}
