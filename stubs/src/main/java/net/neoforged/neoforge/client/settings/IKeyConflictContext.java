// Stand-in for NeoForge's IKeyConflictContext (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
