// Stand-in for Paper's API: a player's answer to a resource pack offer.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Cancellable here only; Paper's status event is not.
 */
public class PlayerResourcePackStatusEvent extends Event {

    private final Player player;
    private final UUID id;
    private final Status status;

    public PlayerResourcePackStatusEvent(Player player, UUID id, Status status) {
        this.player = player;
        this.id = id;
        this.status = status;
    }

    public enum Status {
        SUCCESSFULLY_LOADED, DECLINED, FAILED_DOWNLOAD, ACCEPTED, DOWNLOADED, INVALID_URL, FAILED_RELOAD, DISCARDED
    }

    public Player getPlayer() {
        return player;
    }

    public UUID getID() {
        return id;
    }

    public Status getStatus() {
        return status;
    }
}
