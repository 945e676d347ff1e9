// Stand-in for NeoForge's ModelProperty (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.client.model.data;

public class ModelProperty<T> {
}
