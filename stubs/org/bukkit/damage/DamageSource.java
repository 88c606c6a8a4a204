// Stand-in for Paper's API.
package org.bukkit.damage;

import org.bukkit.Location;

public record DamageSource(DamageType damageType, Location damageLocation) {

    public static Builder builder(DamageType type) {
        return new Builder(type);
    }

    /**
     * Paper's builder also sets causing and direct entities.
     */
    public static final class Builder {

        private final DamageType type;
        private Location location;

        private Builder(DamageType type) {
            this.type = type;
        }

        public Builder withDamageLocation(Location location) {
            this.location = location;
            return this;
        }

        public DamageSource build() {
            return new DamageSource(type, location);
        }
    }
}
