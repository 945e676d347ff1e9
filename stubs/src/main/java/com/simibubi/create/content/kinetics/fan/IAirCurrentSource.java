// Stand-in for Create's IAirCurrentSource (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics.fan;

/** What blows an air current. */
public interface IAirCurrentSource {
    float getSpeed();

    boolean isSourceRemoved();
}
