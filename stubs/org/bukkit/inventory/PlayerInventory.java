// Stand-in for Paper's API: 36 stacks; the first is the one in hand.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerInventory {

    private final List<ItemStack> stacks = new ArrayList<>();

    /** Each stack takes a free slot; the ones that find none come back by their index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Never tops up like stacks, unlike Paper.
            if (stacks.size() < 36) {
                stacks.add(items[i]);
            } else {
                left.put(i, items[i]);
            }
        }
        return left;
    }

    /** The live list of stacks, in slot order. */
    public List<ItemStack> getContents() {
        return stacks;
    }
}
