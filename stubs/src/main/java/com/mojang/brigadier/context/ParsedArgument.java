// Stand-in for Brigadier's ParsedArgument (host stand-in, written from the mod's calls).
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T getResult) {
}
