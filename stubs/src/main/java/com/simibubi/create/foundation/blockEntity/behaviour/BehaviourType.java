// Stand-in for Create's BehaviourType (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.blockEntity.behaviour;

/** Key under which a smart block entity keeps one behaviour. Compared by identity. */
public class BehaviourType<T extends BlockEntityBehaviour> {
    private final String name;

    public BehaviourType(String name) { this.name = name; }

    public BehaviourType() { this(""); }

    public String getName() { return name; }

    @Override public String toString() { return "BehaviourType[" + name + "]"; }
}
