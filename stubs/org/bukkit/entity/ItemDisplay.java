// Stand-in for Paper's API: an entity that shows an item; nothing is rendered here.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {

    public ItemDisplay(Location location) {
        super(location);
    }

    public enum ItemDisplayTransform {
        NONE
    }

    /**
     * Stores nothing, unlike Paper.
     */
    public void setItemStack(ItemStack item) {
    }

    public void setItemDisplayTransform(ItemDisplayTransform transform) {
    }
}
