// Stand-in for NeoForge's IGeometryLoader (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.client.model.geometry;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public interface IGeometryLoader<T extends IUnbakedGeometry<T>> {
    T read(JsonObject json, JsonDeserializationContext context) throws JsonParseException;
}
