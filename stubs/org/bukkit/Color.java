// Stand-in for Paper's API.
package org.bukkit;

public record Color(int rgb) {

    public static final Color RED = new Color(0xFF0000);
}
