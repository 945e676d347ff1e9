// Stand-in for Create's SequencerInstructions (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics.transmission.sequencer;

public enum SequencerInstructions {
    TURN_ANGLE, TURN_DISTANCE, DELAY, AWAIT, END
}
