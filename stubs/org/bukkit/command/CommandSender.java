// Stand-in for Paper's API.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/**
 * Declares two methods; Paper's has many more.
 */
public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);
}
