// Stand-in for Paper's API: one flat world, bedrock at -64 and stone up to 63, and its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.ForwardingAudience;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World implements ForwardingAudience {

    private final String name;
    private final Map<Block, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The live list: entities join it when spawned and leave it when removed. */
    public List<Entity> getEntities() {
        return entities;
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** Sounds played in the world reach its players. */
    @Override
    public Iterable<? extends Audience> audiences() {
        return getPlayers();
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(Block block) {
        Material set = blocks.get(block);
        if (set != null) {
            return set;
        }
        int y = block.y();
        return y == getMinHeight() ? Material.BEDROCK : y > getMinHeight() && y < 64 ? Material.STONE : Material.AIR;
    }

    public void setType(Block block, Material type) {
        blocks.put(block, type);
    }

    /**
     * A fixed floor and ceiling in this stub; in Paper both come from the world's dimension type.
     */
    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        try {
            T entity = clazz.getConstructor(Location.class).newInstance(location.clone());
            function.accept(entity);
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot spawn " + clazz.getSimpleName(), e);
        }
    }

    public <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<T> clazz, Location location, double radius) {
        return entities.stream().filter(clazz::isInstance).map(clazz::cast)
                .filter(e -> e.getLocation().distanceSquared(location) <= radius * radius)
                .toList();
    }

    /**
     * Drops exactly at the given location; Paper adds a small random offset to where the item
     * lands.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        return spawn(location, Item.class, dropped -> dropped.setItemStack(item));
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null, false);
    }

    /** Counted only: there is nothing to render here. A count of 0 is one particle sent with a direction. */
    public <T> void spawnParticle(Particle particle, Location location, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force) {
        particles.merge(particle, Math.max(1, count), Integer::sum);
    }
}
