// Stand-in for Paper's API.
package org.bukkit.damage;

public enum DamageType {
    EXPLOSION
}
