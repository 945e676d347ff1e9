package io.github.galranex.voltworks.circuits.components;

import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import org.jetbrains.annotations.NotNull;

/** A part that takes redstone power from a board side, or gives it out. */
public interface IRedstoneComponent {
    default boolean isReceiver() {
        return false;
    }

    default void receiveRedstone(@NotNull PlacedComponent component, int power) {
    }

    default boolean isEmitter() {
        return false;
    }

    default int getEmittedLevel(@NotNull PlacedComponent component) {
        return 0;
    }
}
