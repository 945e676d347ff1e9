// Stand-in for Create's SchematicRenderer (host stand-in, written from the mod's calls).
package com.simibubi.create.content.schematics.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.createmod.catnip.render.SuperRenderTypeBuffer;

/** Draws a schematic preview. Drawing is a no-op; the call itself is kept so hooks on it run. */
public class SchematicRenderer {
    protected final SchematicLevel schematic;

    public SchematicRenderer(SchematicLevel schematic) {
        this.schematic = schematic;
    }

    public void render(PoseStack ms, SuperRenderTypeBuffer buffer) {}
}
