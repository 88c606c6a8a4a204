// Stand-in for Paper's API: a player; what it receives is printed on the console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.resource.ResourcePackInfo;
import net.kyori.adventure.resource.ResourcePackRequest;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    /**
     * Starts in survival here; Paper gives a joining player the server's default or saved game
     * mode.
     */
    private GameMode gameMode = GameMode.SURVIVAL;
    private UUID lastPack;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** An offline-mode id: the same name always has the same id. */
    public UUID getUniqueId() {
        // On an online-mode Paper server the id comes from the player's account instead.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().hasPermission(this, permission);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isOnline() {
        return Bukkit.getPlayerExact(name) == this;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The id of the last resource pack offered to this player. */
    public UUID getLastPack() {
        return lastPack;
    }

    @Override
    public void sendMessage(Component message) {
        receive(Server.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        // The title's times are ignored here.
        receive("title " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    @Override
    public void playSound(Sound sound, double x, double y, double z) {
        receive("sound " + sound.name().asString() + " " + sound.volume() + " " + sound.pitch() + " at " + x + " " + y + " " + z);
    }

    /** The plug-in plays sounds on the player itself only. */
    @Override
    public void playSound(Sound sound, Sound.Emitter emitter) {
        receive("sound " + sound.name().asString() + " " + sound.volume() + " " + sound.pitch() + " self");
    }

    @Override
    public void sendResourcePacks(ResourcePackRequest request) {
        for (ResourcePackInfo pack : request.packs()) {
            lastPack = pack.id();
            receive("pack " + pack.id() + " " + pack.uri() + " " + pack.hash() + " required=" + request.required());
        }
    }

    private void receive(String text) {
        Bukkit.getServer().print("[" + name + "] " + text);
    }
}
