// Stand-in for Paper's API: a 3×3 crafting recipe.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = {};
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    /**
     * Takes any rows; Paper requires one to three of equal length, each at most three long.
     */
    public ShapedRecipe shape(String... shape) {
        this.shape = shape;
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, ingredient);
        return this;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public ItemStack getResult() {
        return result.clone();
    }

    /** Whether the grid, nine materials in rows top to bottom, holds the shape from its top left corner. */
    public boolean matches(Material[] grid) {
        // Paper also matches the shape shifted or mirrored.
        for (int i = 0; i < 9; i++) {
            String row = i / 3 < shape.length ? shape[i / 3] : "";
            Material wanted = i % 3 < row.length() ? ingredients.getOrDefault(row.charAt(i % 3), Material.AIR) : Material.AIR;
            if (grid[i] != wanted) {
                return false;
            }
        }
        return true;
    }
}
