// Stand-in for Minecraft's EntityRendererProvider (host stand-in, written from the mod's calls).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        public ItemRenderer getItemRenderer() { return Minecraft.getInstance().getItemRenderer(); }

        public Font getFont() { return Minecraft.getInstance().font; }
    }
}
