// Stand-in for Create's RenderTypes (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.render;

import net.minecraft.client.renderer.RenderType;

/** Extra render types; nothing is drawn here, so they hand out the translucent type. */
public class RenderTypes {
    public static RenderType additive() { return RenderType.translucent(); }
}
