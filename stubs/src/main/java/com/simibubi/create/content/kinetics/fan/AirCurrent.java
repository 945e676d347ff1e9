// Stand-in for Create's AirCurrent (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics.fan;

/** A fan's air stream, kept with its source. No fans are built here. */
public class AirCurrent {
    public final IAirCurrentSource source;

    public AirCurrent(IAirCurrentSource source) {
        this.source = source;
    }
}
