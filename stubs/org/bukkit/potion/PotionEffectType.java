// Stand-in for Paper's API.
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS, NAUSEA
}
