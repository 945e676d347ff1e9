// Stand-in for Minecraft's FeatureFlagSet; all features are on (host stand-in, written from the mod's calls).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static FeatureFlagSet of() { return FeatureFlags.DEFAULT_FLAGS; }
}
