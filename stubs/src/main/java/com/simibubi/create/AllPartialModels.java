// Stand-in for Create's AllPartialModels (host stand-in, written from the mod's calls).
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public class AllPartialModels {
    public static final PartialModel SHAFT_HALF = PartialModel.of(Create.asResource("block/shaft_half"));

    public static void init() {}
}
