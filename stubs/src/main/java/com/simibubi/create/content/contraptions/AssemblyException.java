// Stand-in for Create's AssemblyException (host stand-in, written from the mod's calls).
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class AssemblyException extends Exception {
    public final Component component;

    public AssemblyException(Component component) {
        super(component.getString());
        this.component = component;
    }

    public AssemblyException(String langKey, Object... objects) {
        this(Component.translatable("create.gui.assembly.exception." + langKey, objects));
    }

    public static AssemblyException structureTooLarge() {
        // Create passes its configured block limit to the message; this stub passes none.
        return new AssemblyException("structureTooLarge");
    }

    public static AssemblyException unmovableBlock(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        return new AssemblyException("unmovableBlock", pos.getX(), pos.getY(), pos.getZ(), state.getBlock().getName());
    }
}
