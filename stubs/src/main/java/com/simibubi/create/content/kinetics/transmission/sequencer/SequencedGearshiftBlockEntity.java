// Stand-in for Create's SequencedGearshiftBlockEntity (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics.transmission.sequencer;

import net.minecraft.nbt.CompoundTag;

/** Only its {@link SequenceContext} is used here: a rotation limited to an angle, carried by kinetic block entities. */
public class SequencedGearshiftBlockEntity {
    private SequencedGearshiftBlockEntity() {}

    public record SequenceContext(SequencerInstructions instruction, double relativeValue) {
        public CompoundTag serializeNBT() {
            CompoundTag t = new CompoundTag();
            t.putInt("Mode", instruction.ordinal());
            t.putDouble("Value", relativeValue);
            return t;
        }

        public static SequenceContext fromNBT(CompoundTag t) {
            if (t.isEmpty()) return null;
            return new SequenceContext(SequencerInstructions.values()[t.getInt("Mode")], t.getDouble("Value"));
        }
    }
}
