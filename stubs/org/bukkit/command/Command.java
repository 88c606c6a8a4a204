// Stand-in for Paper's API: a command as plugin.yml declares it.
package org.bukkit.command;

public record Command(String name, String usage, String permission) {
}
