// Stand-in for Minecraft's HumanoidArm (host stand-in, written from the mod's calls).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;
    public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; }
}
