// Stand-in for Minecraft's CommonComponents (host stand-in, written from the mod's calls).
package net.minecraft.network.chat;

public final class CommonComponents {
    private CommonComponents() {}

    public static final Component GUI_DONE = Component.translatable("gui.done");
}
