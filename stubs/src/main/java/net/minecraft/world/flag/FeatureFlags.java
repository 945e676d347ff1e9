// Stand-in for Minecraft's FeatureFlags (host stand-in, written from the mod's calls).
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();
    public static final FeatureFlagSet VANILLA_SET = DEFAULT_FLAGS;
}
