// Stand-in for Mojang's math Axis (host stand-in, written from the mod's calls): rotations about the unit axes.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis YP = a -> new Quaternionf().rotationY(a);


    Quaternionf rotation(float radians);

}
