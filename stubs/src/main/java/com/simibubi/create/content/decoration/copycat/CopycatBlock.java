// Stand-in for Create's CopycatBlock (host stand-in, written from the mod's calls).
package com.simibubi.create.content.decoration.copycat;

import net.minecraft.world.level.block.Block;

/** Blocks that take on another block's look. None are registered here; the mod only tests for the type. */
public abstract class CopycatBlock extends Block {
    public CopycatBlock(Properties properties) {
        super(properties);
    }
}
