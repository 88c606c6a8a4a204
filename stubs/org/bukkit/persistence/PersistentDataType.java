// Stand-in for Paper's API: the kind of a stored value.
package org.bukkit.persistence;

public record PersistentDataType<T>(Class<T> type) {

    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
}
