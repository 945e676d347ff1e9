// Stand-in for Minecraft's Biome: one temperate biome everywhere (host stand-in, written from the mod's calls).
package net.minecraft.world.level.biome;

public class Biome {
    public static final Biome PLAINS = new Biome(0.8F, 0.4F);
    private final float temperature, downfall;

    public Biome(float temperature, float downfall) { this.temperature = temperature; this.downfall = downfall; }
    public float getBaseTemperature() { return temperature; }
}
