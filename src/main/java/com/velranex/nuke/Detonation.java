/*
 * Sets off one nuclear blast at a location. start reads the radius from config and schedules
 * sounds and flash effects for players, delayed by distance. It damages and flings living
 * entities, arms nearby nukes, and then launches two repeating tasks. Crater carves and scorches
 * terrain one x-slice at a time over many ticks, keeping its position between runs. MushroomCloud
 * draws particles every other tick from a shared tick counter until it cancels itself. Both tasks
 * read config once when they are built.
 */
package com.velranex.nuke;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The show itself: sound, heavy damage, a crater and a mushroom cloud.
 */
final class Detonation {

    /**
     * The scorch palette is picked uniformly by index; COARSE_DIRT appears twice, so it comes up 2
     * times in 7.
     */
    private static final Material[] SCORCHED = {
        Material.BLACKSTONE, Material.BASALT, Material.COARSE_DIRT, Material.COARSE_DIRT,
        Material.GRAVEL, Material.TUFF, Material.MAGMA_BLOCK
    };

    private Detonation() {}

    static void start(NukePlugin plugin, Location center) {
        // The radius defaults to 120 and is floored at 4; every other distance in the blast scales
        // from it.
        int radius = Math.max(4, plugin.getConfig().getInt("radius", 120));

        sounds(plugin, center, radius);
        hurtEntities(center, radius);

        // Chain reaction: nearby nukes go off too.
        for (ItemDisplay display : plugin.nukesNear(center, radius)) {
            // Each nuke found within the radius is armed with a delay from 10 to 49 (nextInt(40)
            // gives 0 to 39), so chained blasts are staggered instead of firing together.
            plugin.arm(display.getLocation().toBlockLocation(), 10 + ThreadLocalRandom.current().nextInt(40), null);
        }

        // Twelve emitters spread over a box scaled by the radius; the final true forces the
        // particles to show at long range.
        center.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, center, 12, radius * 0.30, radius * 0.20, radius * 0.30, 0.0, null, true);

        // Starts one tick later and repeats every tick until the last x-slice is carved.
        new Crater(plugin, center, radius).runTaskTimer(plugin, 1L, 1L);

        if (plugin.getConfig().getBoolean("mushroom-cloud", true)) {
            // Runs every 2 ticks; MushroomCloud advances its counter by 2 to match.
            new MushroomCloud(center, radius).runTaskTimer(plugin, 0L, 2L);
        }
    }

    private static void sounds(NukePlugin plugin, Location center, int radius) {
        // Only players within eight radii hear the blast; at radius 120 that is 960 blocks.
        double reach = radius * 8.0;
        for (Player player : center.getWorld().getPlayers()) {
            double distance = player.getLocation().distance(center);
            if (distance > reach) {
                continue;
            }
            // Volume falls linearly but never below 0.25: at 480 of 960 blocks it is 0.5, while at
            // 900 it would be 0.0625 and is raised to 0.25.
            float volume = (float) Math.max(0.25, 1.0 - distance / reach);
            // Far players hear it later.
            long delay = (long) (distance / 17.0);
            // The delay is distance/17 ticks, so a player 340 blocks away hears it 20 ticks later;
            // the task rechecks isOnline and plays at the player's current position.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline()) {
                    return;
                }
                Location where = player.getLocation();
                double x = where.getX();
                double y = where.getY();
                double z = where.getZ();
                player.playSound(Sound.sound(Key.key("minecraft", "entity.generic.explode"), Sound.Source.BLOCK, volume, 0.5f), x, y, z);
                player.playSound(Sound.sound(Key.key("minecraft", "entity.lightning_bolt.thunder"), Sound.Source.BLOCK, volume, 0.6f), x, y, z);
                player.playSound(Sound.sound(Key.key("minecraft", "entity.warden.sonic_boom"), Sound.Source.BLOCK, volume, 0.5f), x, y, z);
            }, delay);
            // Getting close blinds you: this is nuclear flash.
            if (distance < radius * 3) {
                // Blindness reaches three radii (360 blocks at radius 120), and nausea below
                // reaches only two.
                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 30, 0));
            }
            if (distance < radius * 2) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 200, 0));
            }
        }
    }

    private static void hurtEntities(Location center, int radius) {
        // The damage reach is 1.6 radii; closeness goes from 1 at the centre to 0 at the reach.
        double reach = radius * 1.6;
        DamageSource explosion = DamageSource.builder(DamageType.EXPLOSION).withDamageLocation(center).build();
        for (LivingEntity entity : center.getWorld().getNearbyEntitiesByType(LivingEntity.class, center, reach)) {
            if (entity instanceof Player player
                    && (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR)) {
                continue;
            }
            double distance = entity.getLocation().distance(center);
            // Clamped at zero, so an entity beyond the reach still takes the 4-point minimum but
            // gets no fire and no outward push.
            double closeness = Math.max(0.0, 1.0 - distance / reach);
            // Inside 0.8 radii the damage is a flat 1000. At radius 120, an entity 144 blocks out
            // has closeness 0.25 and takes 4 + 10 = 14 damage and 50 fire ticks.
            double damage = distance < radius * 0.8 ? 1000.0 : 4.0 + 40.0 * closeness;
            entity.damage(damage, explosion);
            entity.setFireTicks((int) (200 * closeness));
            Vector blast = entity.getLocation().toVector().subtract(center.toVector());
            // An entity on the centre has no direction to be pushed along, so it is launched
            // straight up instead.
            if (blast.lengthSquared() < 0.01) {
                blast = new Vector(0, 1, 0);
            }
            // The horizontal speed is 3 × closeness, and Y is then overwritten with 0.6 + 1.2 ×
            // closeness, so the edge still gets a 0.6 upward kick; at closeness 0.25 the values
            // are 0.75 and 0.9.
            entity.setVelocity(blast.normalize().multiply(3.0 * closeness).setY(0.6 + 1.2 * closeness));
        }
    }

    /** Carves the crater out of the terrain, spreading the work over many ticks. */
    private static final class Crater extends BukkitRunnable {

        private final World world;
        private final int cx, cy, cz;
        private final int radius;
        /**
         * Bounds the largest scorch radius. The noise is below 1, so the rim stays under 1.12
         * radii and the scorch shell under 1.344; radius 120 gives ceil(161.28) + 1 = 163.
         */
        private final int outer;
        private final int budget;
        private final double depth;
        private final boolean scorch;
        /**
         * Seeded per crater, so each blast's rim differs while all its columns sample one
         * consistent noise field.
         */
        private final long seed = ThreadLocalRandom.current().nextLong();
        /**
         * The next x-slice to carve; it persists between ticks so that run resumes where the
         * previous tick stopped.
         */
        private int x;

        Crater(NukePlugin plugin, Location center, int radius) {
            this.world = center.getWorld();
            this.cx = center.getBlockX();
            this.cy = center.getBlockY();
            this.cz = center.getBlockZ();
            this.radius = radius;
            this.outer = (int) Math.ceil(radius * 1.12 * 1.2) + 1;
            // The depth factor is floored at 0.2; carveColumn divides downward offsets by it,
            // which squashes the crater below the centre.
            this.depth = Math.max(0.2, plugin.getConfig().getDouble("depth-factor", 0.6));
            // The budget counts visited block positions per tick, not changed blocks.
            this.budget = Math.max(1000, plugin.getConfig().getInt("blocks-per-tick", 40000));
            this.scorch = plugin.getConfig().getBoolean("scorch", true);
            this.x = -outer;
        }

        @Override
        public void run() {
            int spent = 0;
            // A slice is always finished once started, so a tick can overshoot the budget by up to
            // one slice.
            while (spent < budget && x <= outer) {
                spent += carveColumn(x++);
            }
            if (x > outer) {
                cancel();
            }
        }

        private int carveColumn(int dx) {
            int visited = 0;
            int minY = world.getMinHeight();
            int maxY = world.getMaxHeight() - 1;
            ThreadLocalRandom rng = ThreadLocalRandom.current();
            for (int dz = -outer; dz <= outer; dz++) {
                if (dx * dx + dz * dz > outer * outer) {
                    continue;
                }
                // The rim varies between 0.88 and 1.12 radii with the noise, and the scorch shell
                // extends 20% beyond it.
                double edge = radius * (0.88 + 0.24 * noise(cx + dx, cz + dz));
                double scorchRadius = edge * 1.2;
                int top = Math.min(maxY, cy + (int) Math.ceil(scorchRadius));
                int bottom = Math.max(minY, cy - (int) Math.ceil(scorchRadius * depth));

                // Walking each column top down means the block above a shell block has already
                // been cleared if it was inside the rim, which is what scorch's air-above test
                // relies on.
                for (int y = top; y >= bottom; y--) {
                    visited++;
                    double dy = y - cy;
                    // Below the centre, the vertical offset is stretched by 1/depth: with depth
                    // 0.6 a block 30 below measures 50, so the hole is shallower than it is wide.
                    double measure = dy < 0 ? dy / depth : dy;
                    double distance = Math.sqrt(dx * dx + dz * dz + measure * measure);
                    if (distance > scorchRadius) {
                        continue;
                    }
                    Block block = world.getBlockAt(cx + dx, y, cz + dz);
                    Material type = block.getType();
                    if (type.isAir() || type.getBlastResistance() >= 3_000_000f) {
                        continue; // unbreakable survives the blast
                    }
                    if (distance <= edge) {
                        // Passing false skips physics updates, so neighbours don't react to each
                        // change during the mass edit.
                        block.setType(Material.AIR, false);
                    } else if (scorch) {
                        scorch(block, type, rng);
                    }
                }
            }
            return visited;
        }

        private void scorch(Block block, Material type, ThreadLocalRandom rng) {
            // Strip foliage and other non-solid blocks except liquids; sear exposed terrain.
            if (Tag.LEAVES.isTagged(type) || (!type.isSolid() && !type.name().contains("WATER") && !type.name().contains("LAVA"))) {
                block.setType(Material.AIR, false);
                return;
            }
            // Only solid blocks with air directly above are seared; buried shell blocks stay as
            // they are.
            if (type.isSolid() && block.getRelative(BlockFace.UP).getType().isAir()) {
                if (Tag.LOGS.isTagged(type)) {
                    return; // logs are left standing
                }
                block.setType(SCORCHED[rng.nextInt(SCORCHED.length)], false);
                // About 15% of seared blocks get fire on the air block above.
                if (rng.nextDouble() < 0.15) {
                    block.getRelative(BlockFace.UP).setType(Material.FIRE, false);
                }
            }
        }

        // Lattice value noise (deterministic, no allocation) softens the crater's rim
        // so it reads as an organic hole instead of a ball cookie-cutter.

        private double noise(int x, int z) {
            // Lattice points sit every 7 blocks. The fractional position is eased by smooth and
            // the four corner hashes are blended bilinearly, so the result stays in [0, 1).
            double fx = x / 7.0;
            double fz = z / 7.0;
            int x0 = (int) Math.floor(fx);
            int z0 = (int) Math.floor(fz);
            double tx = smooth(fx - x0);
            double tz = smooth(fz - z0);
            double n00 = hash(x0, z0);
            double n10 = hash(x0 + 1, z0);
            double n01 = hash(x0, z0 + 1);
            double n11 = hash(x0 + 1, z0 + 1);
            return lerp(lerp(n00, n10, tx), lerp(n01, n11, tx), tz);
        }

        private double hash(int x, int z) {
            long h = seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL;
            h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
            h = h ^ (h >>> 33);
            // Keeps the top 53 bits of the mixed value and divides by 2^53, giving a double in [0,
            // 1).
            return (h >>> 11) / (double) (1L << 53);
        }

        private static double smooth(double t) {
            return t * t * (3.0 - 2.0 * t);
        }

        private static double lerp(double a, double b, double t) {
            return a + (b - a) * t;
        }
    }

    /** The mushroom cloud: expanding fireball, billowing stem, heaving cap. */
    private static final class MushroomCloud extends BukkitRunnable {

        private static final int DURATION = 300; // 15 seconds

        private final Location c;
        private final World world;
        private final int radius;
        private final int density;
        private int t;

        MushroomCloud(Location c, int radius) {
            this.c = c;
            this.world = c.getWorld();
            this.radius = radius;
            // round(radius / 45) with a minimum of 1, so radius 120 gives 3.
            this.density = Math.max(1, Math.round(radius / 45f));
        }

        @Override
        public void run() {
            ThreadLocalRandom rng = ThreadLocalRandom.current();
            // The stem grows 1.2 blocks per tick up to 1.8 radii (216 at radius 120, reached at t
            // = 180). The cap grows from 3 by 0.35 per tick up to 0.9 radii, which at radius 120
            // hits 108 exactly at t = 300.
            double cloudTop = Math.min(radius * 1.8, t * 1.2);
            double capRadius = Math.min(radius * 0.9, 3.0 + t * 0.35);
            double capY = c.getY() + cloudTop;

            // Fireball dome early on.
            if (t < 20) {
                // Only the first ten runs (t from 0 to 18) draw the fireball.
                for (int i = 0; i < 3 * density; i++) {
                    world.spawnParticle(Particle.EXPLOSION_EMITTER, around(rng, radius * 0.7, 0, radius * 0.4), 1, 0, 0, 0, 0, null, true);
                }
            }

            // Rising stem.
            for (int i = 0; i < 6 * density; i++) {
                double h = rng.nextDouble() * cloudTop;
                Location loc = c.clone().add(rng.nextGaussian() * radius * 0.07, h, rng.nextGaussian() * radius * 0.07);
                // With count 0, the offsets act as a direction and the last number as a speed, so
                // each puff drifts upward.
                world.spawnParticle(Particle.CAMPFIRE_SIGNAL_SMOKE, loc, 0, 0, 0.08, 0, 1.0, null, true);
                world.spawnParticle(Particle.LARGE_SMOKE, loc, 2, 1.0, 1.0, 1.0, 0.02, null, true);
            }

            // Billowing cap.
            for (int i = 0; i < 18 * density * density; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                // The square root spreads points evenly over the disc's area instead of clustering
                // them at its centre.
                double d = Math.sqrt(rng.nextDouble()) * capRadius;
                // The height offset ranges from -0.21 to +0.39 cap radii around capY, biasing the
                // cap upward.
                double h = capY + (rng.nextDouble() - 0.35) * capRadius * 0.6;
                Location loc = new Location(world, c.getX() + Math.cos(a) * d, h, c.getZ() + Math.sin(a) * d);
                world.spawnParticle(Particle.CAMPFIRE_SIGNAL_SMOKE, loc, 0, Math.cos(a) * 0.05, 0.02, Math.sin(a) * 0.05, 1.0, null, true);
                if (t < 140 && rng.nextDouble() < 0.4) {
                    world.spawnParticle(rng.nextBoolean() ? Particle.FLAME : Particle.LAVA, loc, 3, 1.5, 1.0, 1.5, 0.02, null, true);
                }
            }

            // Spreading blast ring along the ground, dust churned up by the shockwave.
            if (t < 120) {
                // The ring grows from 4 by 1.5 blocks per tick. At radius 120 its cap of 192 is
                // never reached, because drawing stops after t = 118, at 181.
                double ring = Math.min(radius * 1.6, 4.0 + t * 1.5);
                for (int i = 0; i < 24 * density; i++) {
                    double a = rng.nextDouble() * Math.PI * 2;
                    Location loc = new Location(world, c.getX() + Math.cos(a) * ring, c.getY(), c.getZ() + Math.sin(a) * ring);
                    world.spawnParticle(Particle.CLOUD, loc, 2, 0.5, 0.3, 0.5, 0.05, null, true);
                }
            }

            t += 2;
            if (t >= DURATION) {
                cancel();
            }
        }

        private Location around(ThreadLocalRandom rng, double spread, double minY, double maxY) {
            // Picks a uniform point in a box: within ±spread horizontally, and between minY and
            // maxY above the centre.
            return c.clone().add((rng.nextDouble() * 2 - 1) * spread, minY + rng.nextDouble() * (maxY - minY), (rng.nextDouble() * 2 - 1) * spread);
        }
    }
}
