// Stand-in for Brigadier's LiteralMessage (host stand-in, written from the mod's calls).
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override public String toString() { return getString; }
}
