// Stand-in for Mojang's math Axis (host stand-in, written from the mod's calls): rotations about the unit axes.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis XN = a -> new Quaternionf().rotationX(-a);
    Axis XP = a -> new Quaternionf().rotationX(a);
    Axis YN = a -> new Quaternionf().rotationY(-a);
    Axis YP = a -> new Quaternionf().rotationY(a);
    Axis ZN = a -> new Quaternionf().rotationZ(-a);
    Axis ZP = a -> new Quaternionf().rotationZ(a);


    Quaternionf rotation(float radians);

}
