/*
 * Lets a deployer insert its held item into an incomplete circuit by building a recipe at search
 * time rather than from data files. The circuit is read from slot 0 and the held item from slot 1,
 * IncompleteCircuitItem.insert computes the resulting stack, and when one exists a single-use
 * recipe with that stack as its only output is offered at priority 100.
 */
package io.github.galranex.voltworks.circuits.circuitboard;

import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.DeployerRecipeSearchEvent;
import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipeParams;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.CircuitItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

public class CircuitInsertion {
    public static void onDeployerRecipeSearch(DeployerRecipeSearchEvent event) {
        RecipeWrapper inventory = event.getInventory();
        ItemStack circuit = inventory.getItem(0);
        ItemStack held = inventory.getItem(1);
        Level level = event.getBlockEntity().getLevel();
        // Without a level, an empty hand or a target that is not an incomplete circuit, no recipe
        // is offered.
        if (level == null || held.isEmpty() || !circuit.is(CircuitItems.INCOMPLETE_CIRCUIT.get())) {
            return;
        }
        ItemStack result = IncompleteCircuitItem.insert(level, circuit, held);
        // A null result means insert found no valid insertion; the recipe is also added only if
        // the event accepts priority 100.
        if (result != null && event.shouldAddRecipeWithPriority(100)) {
            InsertRecipe recipe = new InsertRecipe(new Params(circuit, held, result), result);
            event.addRecipe(() -> Optional.of(new RecipeHolder(Voltworks.asResource("circuit_insertion"), recipe)), 100);
        }
    }

    private static class Params extends ItemApplicationRecipeParams {
        Params(ItemStack circuit, ItemStack part, ItemStack result) {
            // Ingredients match by item type only, so the circuit's and part's stack data play no
            // part in matching.
            ingredients.add(Ingredient.of(circuit.getItem()));
            ingredients.add(Ingredient.of(part.getItem()));
            results.add(new ProcessingOutput(result, 1.0f));
        }
    }

    private static class InsertRecipe extends DeployerApplicationRecipe {
        private final ItemStack result;

        InsertRecipe(ItemApplicationRecipeParams params, ItemStack result) {
            super(params);
            this.result = result;
        }

        /**
         * Each roll hands out a fresh copy so the stored result stack is never changed by whoever
         * receives it.
         */
        @Override
        public List<ItemStack> rollResults(RandomSource random) {
            return new ArrayList<>(List.of(result.copy()));
        }

        /**
         * The given outputs are ignored; the stored result always wins.
         */
        @Override
        public List<ItemStack> rollResults(List<ProcessingOutput> outputs, RandomSource random) {
            return rollResults(random);
        }
    }
}
