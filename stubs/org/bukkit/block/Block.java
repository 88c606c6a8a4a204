// Stand-in for Paper's API: a block position; its material lives in the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public record Block(World world, int x, int y, int z) {

    public Material getType() {
        return world.getType(this);
    }

    public void setType(Material type) {
        setType(type, true);
    }

    /** There is no block physics here, so applyPhysics changes nothing. */
    public void setType(Material type, boolean applyPhysics) {
        world.setType(this, type);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public World getWorld() {
        return world;
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return new Block(world, x + modX, y + modY, z + modZ);
    }
}
