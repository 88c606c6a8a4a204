// Stand-in for Paper's API: the material tags the crater reads.
package org.bukkit;

import java.util.Set;

public record Tag(Set<Material> values) {

    /**
     * Only oak is tagged here, unlike Paper, where these tags hold every kind of leaves and logs.
     */
    public static final Tag LEAVES = new Tag(Set.of(Material.OAK_LEAVES));
    public static final Tag LOGS = new Tag(Set.of(Material.OAK_LOG));

    public boolean isTagged(Material item) {
        return values.contains(item);
    }
}
