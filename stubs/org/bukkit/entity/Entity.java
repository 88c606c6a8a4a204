// Stand-in for Paper's API: an entity in the world, with no physics.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {

    private Location location;
    private boolean valid = true;
    private boolean glowing;
    private int fireTicks;
    private Vector velocity = new Vector(0, 0, 0);
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Moves at once and returns nothing; Paper's teleport returns whether it succeeded.
     */
    public void teleport(Location to) {
        location = to.clone();
    }

    public boolean isValid() {
        return valid;
    }

    public void remove() {
        valid = false;
        getWorld().getEntities().remove(this);
    }

    public Vector getVelocity() {
        return velocity;
    }

    /**
     * Only stored here; nothing moves the entity by it, unlike Paper's physics.
     */
    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    /** Entities here stay until removed, so this changes nothing. */
    public void setPersistent(boolean persistent) {
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
