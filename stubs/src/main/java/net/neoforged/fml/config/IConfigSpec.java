// Stand-in for the loader's IConfigSpec (host stand-in, written from the mod's calls).
package net.neoforged.fml.config;

/** A config specification the loader fills. */
public interface IConfigSpec {
    boolean isEmpty();

    /** Stand-in: (re)sets every value to its default and marks the spec loaded. */
    void loadDefaults();
}
