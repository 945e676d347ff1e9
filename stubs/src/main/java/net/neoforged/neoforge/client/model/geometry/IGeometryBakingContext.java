// Stand-in for NeoForge's IGeometryBakingContext (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.client.model.geometry;

public interface IGeometryBakingContext {
    default boolean isGui3d() { return true; }
    default boolean useAmbientOcclusion() { return true; }
}
