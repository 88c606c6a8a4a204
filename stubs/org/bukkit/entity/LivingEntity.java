// Stand-in for Paper's API: an entity with health and potion effects.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.damage.DamageSource;
import org.bukkit.potion.PotionEffect;

public abstract class LivingEntity extends Entity {

    private double health = 20;
    private final List<PotionEffect> effects = new ArrayList<>();

    protected LivingEntity(Location location) {
        super(location);
    }

    public abstract String getName();

    public double getHealth() {
        return health;
    }

    /**
     * Subtracts the raw amount, ignoring the source; Paper applies armor and fires a damage event.
     */
    public void damage(double amount, DamageSource source) {
        if (health > 0 && (health = Math.max(0, health - amount)) == 0) {
            Bukkit.getServer().print(getName() + " died");
        }
    }

    public boolean addPotionEffect(PotionEffect effect) {
        return effects.add(effect);
    }

    public List<PotionEffect> getActivePotionEffects() {
        return effects;
    }
}
