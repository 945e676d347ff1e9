// Stand-in for JEI's IRecipeLayoutBuilder (host stand-in, written from the mod's calls): records the stacks a category shows.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface IRecipeLayoutBuilder {
    List<ItemStack> shown();

}
