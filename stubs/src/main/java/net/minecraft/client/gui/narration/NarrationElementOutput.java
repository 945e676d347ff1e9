// Stand-in for Minecraft's NarrationElementOutput (host stand-in, written from the mod's calls): narration is not produced.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
