/*
 * Adds a craftable nuke: a TNT item tagged under itemKey that, when placed, spawns a persistent
 * ItemDisplay tagged under displayKey over the block, and that display is what marks a TNT block
 * as a nuke. Igniting such a block cancels vanilla priming and calls arm, which runs a per-tick
 * countdown task stored in armed under the block location and, at zero, clears the block and hands
 * the centre point to Detonation.start. Breaking the block during the countdown cancels that task,
 * explosions arm any nukes they catch on a 40-tick fuse, and pistons refuse to move them. A
 * resource pack is offered on enable and join, and packLoaded records who loaded it, which decides
 * whether the siren or the raid horn plays.
 */
package com.velranex.nuke;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.resource.ResourcePackInfo;
import net.kyori.adventure.resource.ResourcePackRequest;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.TNTPrimeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public final class NukePlugin extends JavaPlugin implements Listener {

    /**
     * Played only to players in packLoaded; everyone else hears RAID_HORN instead.
     */
    static final Key SIREN = Key.key("nuke", "siren");
    static final Key RAID_HORN = Key.key("minecraft", "event.raid.horn");
    /** Ticks between siren replays during a countdown. */
    static final int SIREN_TICKS = 230;

    /**
     * Plugin-namespaced keys are assigned in onEnable because they need the plugin instance.
     * itemKey tags the inventory item, displayKey tags the on-block display and recipeKey names
     * the crafting recipe.
     */
    private NamespacedKey itemKey;
    private NamespacedKey displayKey;
    private NamespacedKey recipeKey;
    /**
     * Set as the item model on both the inventory item and the block display. It has a fixed
     * namespace, so it can be built at field initialisation.
     */
    private final NamespacedKey modelKey = new NamespacedKey("nuke", "nuke");
    /** Every armed nuke by block location → its fuse task. */
    private final Map<Location, BukkitTask> armed = new HashMap<>();
    /**
     * UUIDs of players whose client reported SUCCESSFULLY_LOADED for the pack with packId. An
     * entry is removed on a failure status or on quit.
     */
    private final Set<UUID> packLoaded = new HashSet<>();
    /**
     * Derived from the configured sha1 in applyConfig, so the same hash gives the same id across
     * restarts. onPackStatus ignores status events for any other id.
     */
    private UUID packId;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        itemKey = new NamespacedKey(this, "item");
        displayKey = new NamespacedKey(this, "display");
        recipeKey = new NamespacedKey(this, "nuke");
        // The keys must exist before events arrive and before applyConfig, because createItem and
        // the recipe use itemKey.
        getServer().getPluginManager().registerEvents(this, this);
        applyConfig();
        // Players who are already online when the plugin enables never fire a join event, so they
        // are offered the pack here.
        Bukkit.getOnlinePlayers().forEach(this::sendPack);
    }

    @Override
    public void onDisable() {
        // Only the countdowns stop. The persistent displays remain, so after a restart the nukes
        // are still recognised but are no longer armed.
        armed.values().forEach(BukkitTask::cancel);
        armed.clear();
        Bukkit.removeRecipe(recipeKey);
    }

    // ── Config ──────────────────────────────────────────────────────────

    private void applyConfig() {
        // A name-based UUID built from the prefix plus the configured hash. It is computed even
        // when the setting is missing, so packId is non-null once applyConfig has run.
        packId = UUID.nameUUIDFromBytes(("nuke-pack:" + getConfig().getString("resource-pack.sha1", ""))
                .getBytes(StandardCharsets.UTF_8));
        // The recipe is removed before any re-add, so a reload re-registers it under the same key
        // and turning recipe off leaves none registered.
        Bukkit.removeRecipe(recipeKey);
        if (getConfig().getBoolean("recipe", true)) {
            // Eight TNT around one nether star craft one nuke item.
            ShapedRecipe recipe = new ShapedRecipe(recipeKey, createItem(1));
            recipe.shape("TTT", "TNT", "TTT");
            recipe.setIngredient('T', Material.TNT);
            recipe.setIngredient('N', Material.NETHER_STAR);
            Bukkit.addRecipe(recipe);
        }
    }

    // ── Item ────────────────────────────────────────────────────────────

    ItemStack createItem(int amount) {
        // A plain TNT stack, so placing it puts down an ordinary TNT block. Its identity as a nuke
        // comes only from the tag under itemKey, not from its name or model.
        ItemStack item = new ItemStack(Material.TNT, amount);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("☢ Nuclear Bomb ☢", NamedTextColor.YELLOW, TextDecoration.BOLD)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text("Light it and run. Far.", NamedTextColor.GRAY),
                Component.text("Break it during the countdown to defuse.", NamedTextColor.DARK_GRAY)));
        meta.setItemModel(modelKey);
        meta.setEnchantmentGlintOverride(true);
        // isNukeItem only checks that the key is present, so the value 1 is just a marker.
        meta.getPersistentDataContainer().set(itemKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    private boolean isNukeItem(ItemStack item) {
        // Renamed TNT, or an item that looks the same without the tag, is not treated as a nuke.
        return item != null && item.hasItemMeta()
                && item.getItemMeta().getPersistentDataContainer().has(itemKey, PersistentDataType.BYTE);
    }

    private static Location center(Block block) {
        // Moves a block's corner location to its centre: a block at (10, 64, -3) gives (10.5,
        // 64.5, -2.5).
        return block.getLocation().add(0.5, 0.5, 0.5);
    }

    ItemDisplay findDisplay(Location blockLocation) {
        // Cloned first so the add does not shift the caller's location.
        Location c = blockLocation.clone().add(0.5, 0.5, 0.5);
        // onPlace spawns the display at the block centre, so a 0.5 search radius finds it. The
        // first tagged display is returned, or null when none is found.
        for (ItemDisplay display : c.getWorld().getNearbyEntitiesByType(ItemDisplay.class, c, 0.5)) {
            if (display.getPersistentDataContainer().has(displayKey, PersistentDataType.BYTE)) {
                return display;
            }
        }
        return null;
    }

    private boolean isNukeBlock(Block block) {
        // Both conditions are required: a display whose TNT block has been replaced does not count
        // as a nuke.
        return block.getType() == Material.TNT && findDisplay(block.getLocation()) != null;
    }

    /** Nuke displays near a point — the source of truth that survives restarts. */
    List<ItemDisplay> nukesNear(Location point, double radius) {
        // Filters only by the displayKey tag and does not check the block underneath.
        return point.getWorld().getNearbyEntitiesByType(ItemDisplay.class, point, radius).stream()
                .filter(display -> display.getPersistentDataContainer().has(displayKey, PersistentDataType.BYTE))
                .toList();
    }

    private boolean worldAllowed(Location location) {
        List<String> worlds = getConfig().getStringList("worlds");
        // An empty list allows every world. Otherwise the world name must match an entry exactly.
        return worlds.isEmpty() || worlds.contains(location.getWorld().getName());
    }

    // ── Place / prime / break ───────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // Non-nuke placements pass through untouched. Events already cancelled elsewhere never
        // reach this handler.
        if (!isNukeItem(event.getItemInHand())) {
            return;
        }
        Player player = event.getPlayer();
        // Failing the permission or world check cancels the placement, so no block or display is
        // created.
        if (!player.hasPermission("nuke.use") || !worldAllowed(event.getBlock().getLocation())) {
            event.setCancelled(true);
            player.sendMessage(Component.text("You can't place nukes here.", NamedTextColor.RED));
            return;
        }
        // The actual nuke is this on-block model. Slightly oversized so it
        // covers the TNT block's own faces.
        ItemStack model = new ItemStack(Material.TNT);
        // The display's item carries the model but not the itemKey tag, so it is never treated as
        // a nuke item.
        ItemMeta meta = model.getItemMeta();
        meta.setItemModel(modelKey);
        meta.setEnchantmentGlintOverride(true);
        model.setItemMeta(meta);
        // The spawn consumer configures the entity before it is added to the world.
        event.getBlock().getWorld().spawn(center(event.getBlock()), ItemDisplay.class, display -> {
            display.setItemStack(model);
            display.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.NONE);
            // Identity rotations and a zero translation keep the model centred on the block; only
            // the scale differs from identity.
            display.setTransformation(new Transformation(new Vector3f(),
                    new AxisAngle4f(), new Vector3f(1.004f, 1.004f, 1.004f), new AxisAngle4f()));
            // A fixed brightness (block light 12, sky light 15) stops the model from darkening
            // with its surroundings.
            display.setBrightness(new Display.Brightness(12, 15));
            // The red colour only shows while arm turns glowing on.
            display.setGlowColorOverride(Color.RED);
            // Persistent displays are saved with the chunk, which is how nukes survive a restart.
            display.setPersistent(true);
            display.getPersistentDataContainer().set(displayKey, PersistentDataType.BYTE, (byte) 1);
        });
    }

    /** Ignition of a nuke block: the vanilla prime is cancelled and the nuke's own countdown starts instead. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPrime(TNTPrimeEvent event) {
        Block block = event.getBlock();
        // Placed blocks keep no item data, so the display is the only way to tell a nuke from
        // plain TNT.
        if (findDisplay(block.getLocation()) == null) {
            return; // an ordinary block of TNT — vanilla behavior
        }
        // The vanilla prime is cancelled before the permission and world checks, so a refused
        // ignition leaves the nuke in place instead of exploding it as plain TNT.
        event.setCancelled(true);
        if (event.getPrimingEntity() instanceof Player player && !player.hasPermission("nuke.use")) {
            player.sendMessage(Component.text("You're not allowed to arm nukes.", NamedTextColor.RED));
            return;
        }
        if (!worldAllowed(block.getLocation())) {
            return;
        }
        // Fire, redstone and other non-player sources are reported as "something" in the
        // broadcast.
        String who = event.getPrimingEntity() instanceof Player player ? player.getName() : "something";
        // Seconds are converted to ticks at 20 per second, so the default of 10 gives a 200-tick
        // fuse.
        arm(block.getLocation(), getConfig().getInt("fuse-seconds", 10) * 20, who);
    }

    /** Breaking a nuke returns the item; an armed one is defused. */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        // A cheap type check runs before the entity search.
        if (block.getType() != Material.TNT) {
            return; // not TNT, so not a nuke
        }
        ItemDisplay display = findDisplay(block.getLocation());
        if (display == null) {
            return; // an ordinary block of TNT — vanilla behavior
        }
        // The display is removed first, so the block stops being a nuke.
        display.remove();
        // Suppresses the plain TNT drop; survival players get the tagged item instead, and
        // creative players get nothing.
        event.setDropItems(false); // the nuke item drops instead of plain TNT
        if (event.getPlayer().getGameMode() != GameMode.CREATIVE) {
            block.getWorld().dropItemNaturally(center(block), createItem(1));
        }
        // Block locations match the key that arm stores under, so this finds the countdown if one
        // is running.
        BukkitTask task = armed.remove(block.getLocation());
        if (task != null) {
            task.cancel();
            // The message goes to every player when broadcast is on, otherwise only to the player
            // who broke the block.
            Component headline = Component.text("☢ " + event.getPlayer().getName() + " defused the nuke!", NamedTextColor.GREEN);
            if (getConfig().getBoolean("broadcast", true)) {
                Bukkit.broadcast(headline);
            } else {
                event.getPlayer().sendMessage(headline);
            }
        }
    }

    /** Chain reactions: an explosion arms the nukes caught in it on a short fuse.
     *  They are taken out of the block list so the explosion doesn't destroy them. */
    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Entity explosions (such as primed TNT or creepers) share this path with block
        // explosions.
        chainFromExplosion(event.blockList());
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        chainFromExplosion(event.blockList());
    }

    private void chainFromExplosion(List<Block> blockList) {
        // The event's own list is edited, so every removed block is spared by the explosion.
        blockList.removeIf(block -> {
            if (!isNukeBlock(block)) {
                return false;
            }
            // Nukes in disallowed worlds are still spared but are not armed.
            if (worldAllowed(block.getLocation())) {
                // 40 ticks is two seconds. A null detonator suppresses the broadcast, and a nuke
                // that is already armed keeps its current countdown.
                arm(block.getLocation(), 40, null);
            }
            return true;
        });
    }

    /** A piston would move the block away from its display — nukes are immobile. */
    @EventHandler(ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        // A single nuke among the moved blocks cancels the whole piston action.
        if (event.getBlocks().stream().anyMatch(this::isNukeBlock)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        // Sticky-piston pulls are blocked the same way.
        if (event.getBlocks().stream().anyMatch(this::isNukeBlock)) {
            event.setCancelled(true);
        }
    }

    // ── Resource pack ───────────────────────────────────────────────────

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        sendPack(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Clears the flag so a rejoining player counts only after a fresh load report.
        packLoaded.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPackStatus(PlayerResourcePackStatusEvent event) {
        // Status reports for packs with any other id are ignored.
        if (!packId.equals(event.getID())) {
            return;
        }
        switch (event.getStatus()) {
            case SUCCESSFULLY_LOADED -> packLoaded.add(event.getPlayer().getUniqueId());
            case DECLINED, FAILED_DOWNLOAD, FAILED_RELOAD, INVALID_URL, DISCARDED ->
                    packLoaded.remove(event.getPlayer().getUniqueId());
            // Intermediate statuses such as ACCEPTED or DOWNLOADED leave the flag unchanged.
            default -> {
            }
        }
    }

    private void sendPack(Player player) {
        // With the pack disabled no one joins packLoaded, so every player hears the raid horn.
        if (!getConfig().getBoolean("resource-pack.enabled", true)) {
            return;
        }
        String url = getConfig().getString("resource-pack.url", "");
        String sha1 = getConfig().getString("resource-pack.sha1", "");
        // The hash must be exactly 40 lowercase hex characters; an uppercase hash is rejected.
        if (url.isEmpty() || !sha1.matches("[0-9a-f]{40}")) {
            return; // no valid pack configured
        }
        // The request uses packId, the id onPackStatus filters on. replace(false) keeps any other
        // packs the client already has.
        player.sendResourcePacks(ResourcePackRequest.resourcePackRequest()
                .packs(ResourcePackInfo.resourcePackInfo(packId, URI.create(url), sha1))
                .prompt(Component.text("Adds the ☢ nuke texture and its air horn."))
                .required(getConfig().getBoolean("resource-pack.required", false))
                .replace(false));
    }

    // ── Siren & arming ──────────────────────────────────────────────────

    void playSiren(Location location) {
        // At least 160 blocks: the default radius of 120 gives 480, while a radius of 30 gives
        // 120, raised to 160. With far at 0.3 and siren-everywhere on, the full-volume range
        // becomes 480 × 0.7 = 336 blocks.
        double radius = Math.max(160, getConfig().getInt("radius", 120) * 4.0);
        boolean everywhere = getConfig().getBoolean("siren-everywhere", true);
        // The far volume is clamped to 0.05–1.0, so the shrink factor 1 - far never goes below zero.
        float far = (float) Math.max(0.05, Math.min(1.0, getConfig().getDouble("siren-far-volume", 0.3)));
        // Players with the pack hear the siren, the rest the raid horn. Within range it plays
        // at the nuke; outside it, everyone hears it at the far volume when siren-everywhere is on.
        double fullHornRange = everywhere ? radius * (1 - far) : radius;
        for (Player player : Bukkit.getOnlinePlayers()) {
            Key sound = packLoaded.contains(player.getUniqueId()) ? SIREN : RAID_HORN;
            // The world is checked first, because distanceSquared across worlds throws.
            if (player.getWorld().equals(location.getWorld())
                    && player.getLocation().distanceSquared(location) <= fullHornRange * fullHornRange) {
                // A volume above 1 widens the audible range to 16 blocks per unit, so 480 / 16 =
                // 30 reaches 480 blocks.
                player.playSound(Sound.sound(sound, Sound.Source.BLOCK, (float) (radius / 16), 1f),
                        location.getX(), location.getY(), location.getZ());
            } else if (everywhere) {
                // A self emitter plays the sound at the player, so distance does not fade it below
                // far.
                player.playSound(Sound.sound(sound, Sound.Source.BLOCK, far, 1f), Sound.Emitter.self());
            }
        }
    }

    /** The armed-countdown loop — shared by real ignition and chain-reaction. */
    void arm(Location location, int totalTicks, String detonator) {
        // Normalised so ignition and chain reactions use the same key for a block.
        Location key = location.toBlockLocation();
        // Re-igniting a nuke that is counting down does nothing.
        if (armed.containsKey(key)) {
            return;
        }
        // The task holds this display, and the countdown stops if it disappears.
        ItemDisplay display = findDisplay(key);
        if (display == null) {
            return;
        }
        final Location c = key.clone().add(0.5, 0.5, 0.5);
        if (detonator != null && getConfig().getBoolean("broadcast", true)) {
            Bukkit.broadcast(Component.text("☢ " + detonator + " armed a NUKE at "
                            + key.getBlockX() + ", " + key.getBlockY() + ", " + key.getBlockZ()
                            + " — " + (totalTicks / 20) + " seconds!",
                    NamedTextColor.RED, TextDecoration.BOLD));
        }
        // A mutable counter the runnable can change, since captured locals must be effectively
        // final. It runs from totalTicks down to 0.
        final AtomicInteger leftCount = new AtomicInteger(totalTicks);
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                int left = leftCount.get();
                // Covers removal by any means other than onBreak; the armed entry is cleared and
                // the task ends.
                if (!display.isValid()) {
                    armed.remove(key); // the display is gone
                    cancel();
                    return;
                }
                int elapsed = totalTicks - left;
                // The siren sounds at elapsed 0, 230, 460 and so on, while at least 60 ticks
                // remain. A 200-tick fuse sounds it once; the 40-tick chain fuse never does.
                if (elapsed % SIREN_TICKS == 0 && left >= 60) {
                    playSiren(c);
                }
                // Integer division flips the glow every four ticks: left 200 gives 50 (on), 199 to
                // 196 give 49 (off), 195 to 192 give 48 (on).
                display.setGlowing(left / 4 % 2 == 0);
                c.getWorld().spawnParticle(Particle.SMOKE, c.clone().add(0, 0.6, 0), 2, 0.1, 0.05, 0.1, 0.01);
                // The chance rises linearly from 0.15 at the start to 1.0 at zero; halfway through
                // it is 0.575.
                double chance = 0.15 + 0.85 * (1 - (double) left / totalTicks);
                if (ThreadLocalRandom.current().nextDouble() < chance) {
                    c.getWorld().playSound(Sound.sound(Key.key("minecraft", "block.note_block.hat"),
                            Sound.Source.BLOCK, 1.2f, 1.6f + ThreadLocalRandom.current().nextFloat() * 0.4f),
                            c.getX(), c.getY(), c.getZ());
                }
                // Once per whole second, skipping the final tick at 0.
                if (left % 20 == 0 && left > 0) {
                    Title title = Title.title(Component.text("☢", NamedTextColor.YELLOW),
                            Component.text("Detonation in " + (left / 20), NamedTextColor.RED),
                            Title.Times.times(Duration.ZERO, Duration.ofMillis(1100), Duration.ZERO));
                    for (Player player : c.getWorld().getPlayers()) { // same world only
                        // Titles go only to players within 160 blocks in the same world.
                        if (player.getLocation().distanceSquared(c) < 160 * 160) {
                            player.showTitle(title);
                        }
                    }
                    // The bell's pitch rises for the last three seconds (60 ticks or fewer).
                    c.getWorld().playSound(Sound.sound(Key.key("minecraft", "block.note_block.bell"),
                            Sound.Source.BLOCK, 3f, left <= 60 ? 1.4f : 0.9f), c.getX(), c.getY(), c.getZ());
                }
                // getAndDecrement returns the old value, so detonation happens on the run where
                // left was 0. The task therefore runs totalTicks + 1 times in all.
                if (leftCount.getAndDecrement() <= 0) {
                    armed.remove(key);
                    cancel();
                    display.remove();
                    if (key.getBlock().getType() == Material.TNT) {
                        // Passing false sets air without a physics update to the neighbouring
                        // blocks.
                        key.getBlock().setType(Material.AIR, false);
                    }
                    // The countdown's last step: the explosion itself starts from the block
                    // centre.
                    Detonation.start(NukePlugin.this, c);
                }
            }
        }.runTaskTimer(this, 0, 1);
        // Stored under the normalised block key that onBreak and the containsKey check use.
        armed.put(key, task);
    }

    // ── Commands ────────────────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
            // Rereading the file and then reapplying re-registers the recipe and recomputes
            // packId.
            reloadConfig();
            applyConfig();
            sender.sendMessage(Component.text("Nuke config reloaded.", NamedTextColor.GREEN));
            return true;
        }
        if (args.length >= 1 && args[0].equalsIgnoreCase("give")) {
            // The target is the named online player if one is given, otherwise the sender if they
            // are a player. The console without a name gets "Player not found."
            Player target = args.length >= 2 ? Bukkit.getPlayerExact(args[1])
                    : sender instanceof Player self ? self : null;
            if (target == null) {
                sender.sendMessage(Component.text("Player not found.", NamedTextColor.RED));
                return true;
            }
            int amount = 1;
            if (args.length >= 3) {
                try {
                    // Clamped to 1–64: "100" gives 64 and "0" gives 1. Text that is not a number
                    // stops the command with an error.
                    amount = Math.max(1, Math.min(64, Integer.parseInt(args[2])));
                } catch (NumberFormatException e) {
                    sender.sendMessage(Component.text("Amount must be a number.", NamedTextColor.RED));
                    return true;
                }
            }
            // addItem returns the stacks that did not fit, and those are dropped at the target's
            // feet.
            target.getInventory().addItem(createItem(amount)).values()
                    .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
            sender.sendMessage(Component.text("Gave " + amount + " nuke(s) to " + target.getName() + ".", NamedTextColor.GREEN));
            return true;
        }
        // An unknown or missing subcommand returns false, so Bukkit shows the command's usage.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            // Suggestions for the first argument are not filtered by what has been typed.
            return List.of("give", "reload");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            // Names of online players, offered for the give target.
            return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        }
        return List.of();
    }
}
