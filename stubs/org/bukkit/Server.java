// Stand-in for Paper's API: the server that loads the plug-in, and the console that does the server's part here.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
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
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/** The plug-in manager and the scheduler are this server too. */
public class Server {

    private record Handler(Listener listener, Method method, EventHandler settings) {
    }

    private final Path folder;
    private final PrintStream out;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "console";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            print("[console] " + plain(message));
        }
    };
    private Map<String, Map<String, Map<String, Object>>> description;
    private JavaPlugin plugin;
    private long currentTick;

    public Server(Path folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Starts a server in the folder given (target/server by default) and reads its console from standard input. */
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Server server = new Server(Path.of(args.length > 0 ? args[0] : "target/server"),
                new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!server.run(line)) {
                    break;
                }
            } catch (RuntimeException e) {
                server.print("error: " + e);
            }
        }
        server.stop();
    }

    /** Loads the plug-in that plugin.yml names, gives it plugins/NAME as its folder and enables it. */
    @SuppressWarnings("unchecked")
    public void start() throws IOException, ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            yml = new Yaml().load(in);
        }
        description = (Map<String, Map<String, Map<String, Object>>>) (Map<String, ?>) yml;
        String name = (String) yml.get("name");
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, folder.resolve("plugins").resolve(name));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    public void print(String line) {
        out.println(line);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    // ── What Paper's server offers the plug-in ──────────────────────────

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayerExact(String name) {
        // Matches the name case-sensitively here, whereas Paper ignores case in getPlayerExact.
        return players.get(name);
    }

    /** Ops have every permission; others those that plugin.yml gives by default. */
    public boolean hasPermission(Player player, String permission) {
        Map<String, Object> declared = description.getOrDefault("permissions", Map.of()).get(permission);
        // An op gets every permission here, even one that plugin.yml defaults to false or not op,
        // and an undeclared one is denied to everyone else; Paper denies ops such permissions, and
        // it grants undeclared ones to ops only.
        return ops.contains(player.getName()) || declared != null && "true".equals(String.valueOf(declared.get("default")));
    }

    public void broadcast(Component message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    public boolean addRecipe(ShapedRecipe recipe) {
        if (recipes.putIfAbsent(recipe.getKey(), recipe) != null) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.getKey());
        }
        return true;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public Server getPluginManager() {
        return this;
    }

    public Server getScheduler() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public handler methods are found here; Paper also registers handlers that are
        // declared private.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null) {
                handlers.add(new Handler(listener, method, settings));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    /** Hands the event to each handler that takes it, by priority; once cancelled it skips ignoreCancelled ones. */
    public <T extends Event> T callEvent(T event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)
                    && !(event.isCancelled() && handler.settings().ignoreCancelled())) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    // A handler's exception ends the whole call here as an IllegalStateException,
                    // where Paper logs it and carries on with the next handler.
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
        return event;
    }

    /** The task runs on the tick delay from now, at the soonest the next one, never inside this call. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    // ── The console ─────────────────────────────────────────────────────

    /** Does what one console line says; false once it says stop. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "stop" -> {
                return false;
            }
            case "join" -> join(w[1]);
            case "quit" -> {
                Player player = player(w[1]);
                callEvent(new PlayerQuitEvent(player));
                players.remove(player.getName());
                player.remove();
            }
            case "op" -> ops.add(w[1]);
            case "tp" -> player(w[1]).teleport(new Location(world, number(w[2]), number(w[3]), number(w[4])));
            case "gamemode" -> player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase()));
            case "place" -> place(player(w[1]), block(w, 2));
            case "ignite" -> ignite(block(w, 1), w.length > 4 ? player(w[4]) : null);
            case "break" -> breakBlock(player(w[1]), block(w, 2));
            case "explode" -> explode(block(w, 1), number(w[4]));
            case "piston" -> piston(w[1].equals("push"), block(w, 2));
            case "craft" -> craft(player(w[1]), Arrays.stream(w, 2, 11).map(Material::valueOf).toArray(Material[]::new));
            case "pack" -> {
                Player player = player(w[1]);
                callEvent(new PlayerResourcePackStatusEvent(player, player.getLastPack(),
                        PlayerResourcePackStatusEvent.Status.valueOf(w[2])));
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "block" -> {
                if (w.length > 4) {
                    block(w, 1).setType(Material.valueOf(w[4]));
                } else {
                    print(block(w, 1).getType().name());
                }
            }
            case "info" -> info(player(w[1]));
            case "entities" -> world.getEntities().forEach(entity -> print(describe(entity)));
            case "particles" -> world.particles.forEach((particle, count) -> print(particle + " " + count));
            case "tab" -> command(console, line.substring(line.indexOf("tab") + 4), true);
            case "as" -> command(player(w[1]), line.trim().split("\\s+", 3)[2], false);
            default -> command(console, line.trim(), false);
        }
        return true;
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (BukkitTask task : List.copyOf(tasks)) {
                task.tick(currentTick);
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    private static double number(String word) {
        return Double.parseDouble(word);
    }

    private Block block(String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** Fires an event for a console line; true unless it was cancelled, which is printed. */
    private boolean fire(Event event) {
        if (callEvent(event).isCancelled()) {
            print("cancelled");
            return false;
        }
        return true;
    }

    private void join(String name) {
        if (!players.containsKey(name)) {
            Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
            players.put(name, player);
            world.getEntities().add(player);
            callEvent(new PlayerJoinEvent(player));
        }
    }

    private void place(Player player, Block block) {
        List<ItemStack> stacks = player.getInventory().getContents();
        // The first stack plays the held item here; in the game, a player places from the selected
        // hand slot.
        if (stacks.isEmpty() || !fire(new BlockPlaceEvent(block, stacks.get(0), player))) {
            return;
        }
        ItemStack hand = stacks.get(0);
        block.setType(hand.getType());
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() == 0) {
            stacks.remove(0);
        }
    }

    /** Lit TNT turns to air and explodes with radius 4 after 80 ticks. */
    private void ignite(Block block, Player player) {
        if (fire(new TNTPrimeEvent(block, player))) {
            block.setType(Material.AIR);
            runTaskLater(plugin, () -> explode(block, 4), 80);
        }
    }

    private void breakBlock(Player player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        if (fire(event)) {
            Material type = block.getType();
            block.setType(Material.AIR);
            if (event.isDropItems()) {
                world.dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
            }
        }
    }

    /** Every non-air block within radius of the centre goes, but those the handlers take off the list. */
    private void explode(Block center, double radius) {
        List<Block> blocks = new ArrayList<>();
        int r = (int) radius;
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    Block block = center.getRelative(x, y, z);
                    // Takes every non-air block in the sphere, bedrock included, ignoring blast
                    // resistance, which the game's explosions take into account.
                    if (x * x + y * y + z * z <= radius * radius && !block.getType().isAir()) {
                        blocks.add(block);
                    }
                }
            }
        }
        if (fire(new EntityExplodeEvent(blocks))) {
            blocks.forEach(block -> block.setType(Material.AIR));
        }
    }

    /** A push moves the block one along +x, a pull one along -x. */
    private void piston(boolean push, Block block) {
        List<Block> moved = List.of(block);
        if (fire(push ? new BlockPistonExtendEvent(moved) : new BlockPistonRetractEvent(moved))) {
            // Moves only this block and writes over whatever lies beyond it; the game's pistons
            // push a whole row and stop at blocks that cannot move.
            block.getRelative(push ? 1 : -1, 0, 0).setType(block.getType());
            block.setType(Material.AIR);
        }
    }

    private void craft(Player player, Material[] grid) {
        recipes.values().stream().filter(recipe -> recipe.matches(grid)).findFirst()
                .ifPresent(recipe -> player.getInventory().addItem(recipe.getResult()));
    }

    private void info(Player player) {
        List<String> effects = player.getActivePotionEffects().stream().map(effect -> effect.type().name()).toList();
        print(player.getName() + " " + player.getGameMode().name().toLowerCase() + " health " + player.getHealth()
                + " fire " + player.getFireTicks() + " velocity " + player.getVelocity()
                + " effects [" + String.join(" ", effects) + "]"
                + " at " + player.getLocation());
        player.getInventory().getContents().forEach(stack -> print(describe(stack)));
    }

    private static String describe(ItemStack stack) {
        Component name = stack.getItemMeta().displayName();
        return stack.getAmount() + " x " + stack.getType() + (name != null ? " " + plain(name) : "");
    }

    private static String describe(Entity entity) {
        if (entity instanceof Player player) {
            return "player " + player.getName() + " " + player.getLocation();
        }
        if (entity instanceof Item item) {
            return "item " + item.getLocation() + " " + describe(item.getItemStack());
        }
        return "item_display " + entity.getLocation() + (entity.isGlowing() ? " glowing" : "");
    }

    /** A plugin command, or with complete its tab completions: words after the label are its arguments. */
    private void command(CommandSender sender, String line, boolean complete) {
        String[] words = complete ? line.split(" ", -1) : line.split("\\s+");
        Map<String, Object> declared = description.get("commands").get(words[0]);
        if (declared == null) {
            print("unknown: " + line);
            return;
        }
        Command command = new Command(words[0], (String) declared.get("usage"), (String) declared.get("permission"));
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        boolean allowed = command.permission() == null || sender.hasPermission(command.permission());
        if (complete) {
            print(allowed ? String.join(", ", plugin.onTabComplete(sender, command, words[0], args)) : "");
        } else if (!allowed) {
            sender.sendMessage(Component.text("You don't have permission to use /" + words[0] + "."));
        } else if (!plugin.onCommand(sender, command, words[0], args)) {
            sender.sendMessage(Component.text(command.usage().replace("<command>", words[0])));
        }
    }
}
