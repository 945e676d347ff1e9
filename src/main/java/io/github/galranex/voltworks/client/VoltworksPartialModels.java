package io.github.galranex.voltworks.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import io.github.galranex.voltworks.Voltworks;

/** Partial models drawn by the mod's block entity renderers. */
public final class VoltworksPartialModels {
    public static final PartialModel SOLAR_PANEL_BEARING_ROTOR = block("solar_panel_bearing/rotor");
    public static final PartialModel CIRCUIT_TABLE_GLOW = block("circuit_design_table/glow");

    private VoltworksPartialModels() {}

    private static PartialModel block(String path) {
        return PartialModel.of(Voltworks.asResource("block/" + path));
    }

    /** Loads this class, so every partial is known before models are baked. */
    public static void register() {}
}
