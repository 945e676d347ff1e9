package io.github.galranex.voltworks.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

/** Geometry loader "voltworks:circuit_board": the board model takes no settings from its JSON. */
public class CircuitBoardModelLoader implements IGeometryLoader<UnbakedCircuitBoardModel> {
    @Override
    public UnbakedCircuitBoardModel read(JsonObject json, JsonDeserializationContext context) {
        return new UnbakedCircuitBoardModel();
    }
}
