// Stand-in for Paper's API: the particles the plug-in spawns.
package org.bukkit;

public enum Particle {
    SMOKE, LARGE_SMOKE, CAMPFIRE_SIGNAL_SMOKE, EXPLOSION_EMITTER, FLAME, LAVA, CLOUD
}
