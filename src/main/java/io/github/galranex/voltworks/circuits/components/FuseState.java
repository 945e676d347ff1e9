package io.github.galranex.voltworks.circuits.components;

/** What sits in a fuse holder. */
public enum FuseState {
    /** No fuse: open. */
    EMPTY,
    /** A good fuse: closed. */
    CLOSED,
    /** A blown fuse: open until replaced. */
    BLOWN
}
