// Stand-in for Minecraft's OverlayTexture (host stand-in, written from the mod's calls).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
