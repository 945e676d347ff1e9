// Stand-in for Brigadier's CommandExceptionType (host stand-in, written from the mod's calls).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
