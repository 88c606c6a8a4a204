// Stand-in for Paper's API: an item's name, lore, model, glint and tags.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {

    private Component displayName;
    private List<Component> lore = List.of();
    private NamespacedKey itemModel;
    private Boolean glint;
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    /**
     * An empty list when there is no lore; Paper returns null then.
     */
    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = lore;
    }

    public NamespacedKey getItemModel() {
        return itemModel;
    }

    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    /**
     * False when unset here; Paper throws unless an override is set.
     */
    public boolean getEnchantmentGlintOverride() {
        return Boolean.TRUE.equals(glint);
    }

    public void setEnchantmentGlintOverride(Boolean glint) {
        this.glint = glint;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
