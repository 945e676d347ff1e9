// Stand-in for JEI's ITypedIngredient (host stand-in, written from the mod's calls).
package mezz.jei.api.ingredients;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();

    default Optional<ItemStack> getItemStack() {
        return getIngredient() instanceof ItemStack stack ? Optional.of(stack) : Optional.empty();
    }
}
