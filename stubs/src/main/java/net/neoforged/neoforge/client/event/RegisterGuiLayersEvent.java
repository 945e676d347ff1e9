// Stand-in for NeoForge's RegisterGuiLayersEvent (host stand-in, written from the mod's calls): keeps the ordered layer list the client Gui renders.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Stand-in: fired by the host with {@code new RegisterGuiLayersEvent()}; the layers go into the static LAYERS list. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {}

    /** Ordered bottom to top; starts with the vanilla layers (drawing nothing here). */
    public static final List<NamedLayer> LAYERS = new ArrayList<>();

    static {
        for (ResourceLocation id : VanillaGuiLayers.ALL) LAYERS.add(new NamedLayer(id, (g, d) -> {}));
    }

    public RegisterGuiLayersEvent() {}



    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        add(indexOf(other) + 1, id, layer);
    }


    private static int indexOf(ResourceLocation id) {
        for (int i = 0; i < LAYERS.size(); i++) if (LAYERS.get(i).name().equals(id)) return i;
        throw new IllegalArgumentException("Unknown GUI layer " + id);
    }

    private static void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (NamedLayer l : LAYERS)
            if (l.name().equals(id)) throw new IllegalStateException("GUI layer already registered: " + id);
        LAYERS.add(index, new NamedLayer(id, layer));
    }
}
