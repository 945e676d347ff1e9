// Stand-in for the loader's IModBusEvent marker (host stand-in, written from the mod's calls).
package net.neoforged.fml.event;

/** Marks events fired on a mod's own bus. */
public interface IModBusEvent {
}
