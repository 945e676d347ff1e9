// Stand-in for the loader's FMLCommonSetupEvent (host stand-in, written from the mod's calls).
package net.neoforged.fml.event.lifecycle;

/** Setup event fired once on the mod bus. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
