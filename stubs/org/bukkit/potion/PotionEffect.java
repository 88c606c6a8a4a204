// Stand-in for Paper's API: an effect as given; effects do not wear off here.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier) {
}
