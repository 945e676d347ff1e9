// Stand-in for Minecraft's LevelRenderer (host stand-in, written from the mod's calls): no drawing; full-bright light.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        // Always the same packed full-bright value, with level and pos ignored, unlike Minecraft,
        // which reads the block and sky light there.
        return 0xF000F0;
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, AABB box,
                                     float r, float g, float b, float a) {
        PoseStack.Pose last = pose.last();
        double[][] c = {{box.minX, box.minY, box.minZ}, {box.maxX, box.maxY, box.maxZ}};
        // 12 edges, two vertices each
        for (int axis = 0; axis < 3; axis++)
            for (int i = 0; i < 4; i++) {
                double[] p = new double[3];
                int o1 = (axis + 1) % 3, o2 = (axis + 2) % 3;
                p[o1] = c[i & 1][o1];
                p[o2] = c[i >> 1][o2];
                p[axis] = c[0][axis];
                consumer.addVertex(last, (float) p[0], (float) p[1], (float) p[2]).setColor(r, g, b, a);
                p[axis] = c[1][axis];
                consumer.addVertex(last, (float) p[0], (float) p[1], (float) p[2]).setColor(r, g, b, a);
            }
    }
}
