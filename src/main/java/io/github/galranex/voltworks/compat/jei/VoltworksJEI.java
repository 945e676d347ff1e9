/*
 * Hooks the mod into JEI, which finds the class through its @JeiPlugin annotation and calls each
 * register method while loading. Players can drag circuit component items from the JEI list onto
 * the circuit design table edit screen to pick a drawing tool. The class also registers the
 * circuit design and circuit assembly categories, the catalyst item for each, and one recipe entry
 * per category.
 */
package io.github.galranex.voltworks.compat.jei;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.CircuitTags;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableEditScreen;
import io.github.galranex.voltworks.registry.VoltworksItems;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public class VoltworksJEI implements IModPlugin {
    public static final ResourceLocation UID = Voltworks.asResource("jei");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGhostIngredientHandler(CircuitDesignTableEditScreen.class, new IGhostIngredientHandler<>() {
            @Override
            public <I> List<Target<I>> getTargetsTyped(CircuitDesignTableEditScreen gui, ITypedIngredient<I> ingredient, boolean doStart) {
                // Only item stacks qualify, so other ingredient types get no drop target on this
                // screen.
                if (ingredient.getType() != VanillaTypes.ITEM_STACK) return List.of();
                // The type check above guarantees an item stack is present before get() is called;
                // stacks without the circuit component tag are also refused.
                if (!ingredient.getItemStack().get().is(CircuitTags.CIRCUIT_COMPONENT)) return List.of();
                return List.of(new Target<>() {
                    @Override
                    public Rect2i getArea() {
                        // The drop area is read from the screen each time JEI asks, so it follows
                        // the screen's current layout.
                        return gui.ghostTarget();
                    }

                    @Override
                    public void accept(I ingredient) {
                        if (ingredient instanceof ItemStack stack) {
                            gui.toolSelect(stack.getItem());
                        }
                    }
                });
            }

            // A drag keeps no state here, so there is nothing to clear when it ends.
            @Override
            public void onComplete() {}
        });
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registry) {
        CircuitDesignCategory design = new CircuitDesignCategory();
        CircuitAssemblyCategory assembly = new CircuitAssemblyCategory();
        registry.addRecipeCategories(design);
        registry.addRecipeCategories(assembly);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The assembly catalyst is looked up by its id in another namespace at registration time,
        // rather than through this mod's item registry.
        registration.addRecipeCatalyst(
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "mechanical_arm")),
                CircuitAssemblyCategory.TYPE);
        registration.addRecipeCatalyst(VoltworksItems.DESIGN_TABLE_ITEM.get(), CircuitDesignCategory.TYPE);
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each category receives a bare Object as its only recipe, so each shows one page that
        // carries no recipe data.
        registration.addRecipes(CircuitDesignCategory.TYPE, List.of(new Object()));
        registration.addRecipes(CircuitAssemblyCategory.TYPE, List.of(new Object()));
    }
}
