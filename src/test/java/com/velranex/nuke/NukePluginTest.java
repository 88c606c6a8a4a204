/*
 * Runs the Nuke plug-in end to end by feeding console lines to org.bukkit.Server, then checks the
 * printed output and the blocks, entities and players left behind. Each test writes config.yml
 * through configure (directly, or via start or reload) before the plug-in reads it, then builds
 * and starts the server, then drives it with run. run empties the shared output buffer first, so
 * each call returns only the lines its own batch printed. The static helpers block and scorched
 * reach the world through Bukkit.getPlayerExact, so Steve must have joined before they are used.
 * Fuse checks count 20 ticks to a second: with fuse-seconds: 1 the nuke still stands after 20
 * ticks and is gone after the 21st.
 */
package com.velranex.nuke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs the plug-in on the stand-in server, loaded through plugin.yml, in a folder of its own. */
class NukePluginTest {

    /**
     * A console craft line that lays Steve's nine grid slots out row by row: eight TNT around a
     * NETHER_STAR in the fifth, centre slot.
     */
    private static final String CRAFT = "craft Steve TNT TNT TNT TNT NETHER_STAR TNT TNT TNT TNT";
    /**
     * How info and entities print a single nuke stack: the amount, the material and the plain
     * display name.
     */
    private static final String NUKE = "1 x TNT ☢ Nuclear Bomb ☢\n";
    /**
     * Forty hex digits in config-line form; other tests upper-case it, or swap 0 for f, to get a
     * hash the plug-in should treat differently.
     */
    private static final String SHA1 = "sha1: \"0123456789abcdef0123456789abcdef01234567\"";
    private static final String URL = "url: \"https://packs.test/nuke.zip\"";

    /**
     * JUnit gives each test a fresh empty folder, so no config.yml or plugins/Nuke folder carries
     * over from one test to the next.
     */
    @TempDir
    Path dir;
    /**
     * One sink for every Server a test builds; run resets it before each batch, and the first test
     * reads it directly to see everything.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private Server server;

    /** Writes the shipped config.yml with a radius of 4 and these "key: value" lines in place of its own. */
    private void configure(String... settings) throws IOException {
        // Starts from the config.yml packed with the plug-in, so any key not overridden here keeps
        // its shipped value.
        String yml = new String(NukePlugin.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        // radius: 4 is applied first, so a radius passed in later (radius: 5) overwrites it; with
        // no settings the trailing empty piece is dropped by split.
        for (String setting : ("radius: 4\n" + String.join("\n", settings)).split("\n")) {
            yml = yml.replaceFirst("(?m)^( *)" + setting.split(":")[0] + ":.*", "$1" + setting);
        }
        // Creates plugins/Nuke first, because Files.writeString fails when the parent folder is
        // missing.
        Files.createDirectories(dir.resolve("plugins/Nuke"));
        Files.writeString(dir.resolve("plugins/Nuke/config.yml"), yml);
    }

    /**
     * Needs a started server, since the reload is a console command handled by the running
     * plug-in.
     */
    private void reload(String... settings) throws IOException {
        configure(settings);
        run("nuke reload");
    }

    private void start(String... settings) throws Exception {
        configure(settings);
        // Building a Server also makes it Bukkit's static server; autoflush means output reaches
        // bytes as soon as it is printed.
        server = new Server(dir, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        // Drops output from earlier calls, so the returned text covers only these lines.
        bytes.reset();
        for (String line : lines) {
            server.run(line);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Steve, an op, places a nuke at 0 64 0. */
    private void placeNuke() {
        // Steve is made an op so that he may place and arm; place uses his first stack, which is
        // the nuke just given.
        run("join Steve", "op Steve", "nuke give Steve 1", "place Steve 0 64 0");
    }

    private static Block block(int x, int y, int z) {
        // Looks the world up through Steve, so this fails unless he is online.
        return Bukkit.getPlayerExact("Steve").getWorld().getBlockAt(x, y, z);
    }

    /** Blocks near 0 64 0, below the surface, that are neither stone, bedrock, air nor fire: seared by the rim. */
    private static int scorched() {
        // Walks a 17 by 17 by 14 box: i % 17 - 8 gives x from -8 to 8, i / 17 % 17 - 8 gives z,
        // and i / 289 adds 0 to 13 to y, so y runs from 50 to 63; for example, i = 290 gives x -7,
        // y 51, z -8.
        int count = 0;
        for (int i = 0; i < 17 * 17 * 14; i++) {
            Material type = block(i % 17 - 8, 50 + i / 289, i / 17 % 17 - 8).getType();
            // Every type outside these four counts as one; with scorch off the test below expects
            // a total of zero.
            count += Set.of(Material.STONE, Material.BEDROCK, Material.AIR, Material.FIRE).contains(type) ? 0 : 1;
        }
        return count;
    }

    @Test
    void enableSavesConfigAndOffersThePackToPlayersOnline() throws Exception {
        server = new Server(dir, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // Steve is online before start, so any offer printed comes from enabling the plug-in, not
        // from a join event.
        server.run("join Steve");
        server.start();
        assertTrue(Files.readString(dir.resolve("plugins/Nuke/config.yml")).contains("fuse-seconds: 10"));
        // With the shipped config no pack is offered, so nothing at all is printed.
        assertEquals("", bytes.toString(StandardCharsets.UTF_8));

        // A second server in the same folder, now with a url and a sha1, replaces the first one as
        // Bukkit's server.
        configure(URL, SHA1);
        server = new Server(dir, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        server.run("join Steve");
        server.start();
        // The second word is whatever pack id the plug-in chose, then the url, the hash and
        // required=false.
        assertTrue(bytes.toString(StandardCharsets.UTF_8).matches(
                "\\[Steve] pack \\S+ https://packs.test/nuke.zip 0123456789abcdef\\w+ required=false\n"));
    }

    @Test
    void giveHandsTheNukeItemToTheNamedPlayerOrTheSender() throws Exception {
        start();
        run("join Steve", "op Steve");
        assertEquals("[console] Gave 3 nuke(s) to Steve.\n", run("nuke give Steve 3"));
        // as Steve runs the command as Steve; with no name and no amount he gives himself one.
        assertEquals("[Steve] Gave 1 nuke(s) to Steve.\n", run("as Steve nuke give"));
        // The earlier 3 and this 1 are listed as two separate stacks, in the order they were
        // given.
        assertTrue(run("info Steve").endsWith("3 x TNT ☢ Nuclear Bomb ☢\n" + NUKE));
        ItemMeta meta = Bukkit.getPlayerExact("Steve").getInventory().getContents().get(0).getItemMeta();
        assertEquals(2, meta.lore().size());
        assertEquals("nuke:nuke", meta.getItemModel().toString());
        assertTrue(meta.getEnchantmentGlintOverride());
    }

    @Test
    void giveClampsTheAmountDropsWhatDoesNotFitAndRejectsBadInput() throws Exception {
        start();
        run("join Steve");
        // 500 is clamped down to 64, and -3 is raised to 1.
        assertEquals("[console] Gave 64 nuke(s) to Steve.\n", run("nuke give Steve 500"));
        assertEquals("[console] Gave 1 nuke(s) to Steve.\n", run("nuke give Steve -3"));
        // Thirty-five more gives of 2 fill the inventory; what does not fit is expected to fall at
        // his feet, at 0.5 64 0.5.
        for (int i = 0; i < 35; i++) {
            run("nuke give Steve 2");
        }
        assertTrue(run("entities").contains("item 0.5 64.0 0.5 2 x TNT ☢ Nuclear Bomb ☢"));
        // A missing name makes the console the target, which is no player, so it gets the same
        // message as an unknown name.
        assertEquals("[console] Player not found.\n", run("nuke give Nobody"));
        assertEquals("[console] Player not found.\n", run("nuke give"));
        assertEquals("[console] Amount must be a number.\n", run("nuke give Steve lots"));
    }

    @Test
    void reloadReadsTheConfigAgainAndDropsOrRestoresTheRecipe() throws Exception {
        start();
        run("join Steve");
        // Only written here; the reload on the next line reads recipe: false, and CRAFT then
        // yields nothing.
        configure("recipe: false");
        assertEquals("[console] Nuke config reloaded.\n", run("nuke reload", CRAFT));
        assertTrue(Bukkit.getPlayerExact("Steve").getInventory().getContents().isEmpty());
        reload("recipe: true");
        run("nuke reload", CRAFT);
        assertEquals(1, Bukkit.getPlayerExact("Steve").getInventory().getContents().size());
    }

    @Test
    void tabCompletesSubcommandsThenOnlinePlayers() throws Exception {
        start();
        run("join Steve", "join Alex");
        // Each tab line keeps its trailing space, so the last argument is empty (for example nuke
        // give  gives args [give, ""]); after a player name nothing is offered, which prints as an
        // empty line.
        assertEquals("give, reload\nSteve, Alex\n\n", run("tab nuke ", "tab nuke give ", "tab nuke give Steve "));
    }

    @Test
    void eightTntAroundANetherStarCraftANuke() throws Exception {
        start();
        run("join Steve", CRAFT);
        assertTrue(run("info Steve").endsWith(NUKE));
    }

    @Test
    void placingSetsTheDisplayOnlyForAllowedPlayersAndWorlds() throws Exception {
        start();
        placeNuke();
        assertEquals(Material.TNT, block(0, 64, 0).getType());
        // The display is expected half a block above the block's corner, at its centre.
        assertTrue(run("entities").startsWith("player Steve 0.5 64.0 0.5\nitem_display 0.5 64.5 0.5\n"));

        run("join Alex", "nuke give Alex 1");
        // Alex is not an op, so the place event is cancelled and the block stays AIR.
        assertEquals("[Alex] You can't place nukes here.\ncancelled\nAIR\n", run("place Alex 2 64 0", "block 2 64 0"));
        reload("worlds: [world_nether]");
        // Splitting on Steve. plus a newline drops the Gave line, leaving only the refusal.
        assertEquals("[Steve] You can't place nukes here.\ncancelled\n", run("nuke give Steve 1", "place Steve 4 64 0").split("Steve.\n")[1]);
        // Still only the first display, so neither refused place created one.
        assertEquals(1, run("entities").split("item_display").length - 1);
    }

    @Test
    void armingCountsDownWithBroadcastTitlesBellSirenAndGlow() throws Exception {
        start();
        placeNuke();
        run("join Alex");
        // The prime event must be cancelled, so the server's own 80-tick TNT fuse never starts and
        // only the plug-in's countdown runs.
        String armed = run("ignite 0 64 0 Steve");
        assertTrue(armed.contains("[Alex] ☢ Steve armed a NUKE at 0, 64, 0 — 10 seconds!\n") && armed.endsWith("cancelled\n"));
        String first = run("tick");
        assertTrue(first.contains("[Alex] sound minecraft:event.raid.horn 10.0 1.0 at 0.5 64.5 0.5\n"));
        assertTrue(first.contains("[Alex] title ☢ | Detonation in 10\n"));
        assertTrue(first.contains("[Alex] sound minecraft:block.note_block.bell 3.0 0.9 at 0.5 64.5 0.5\n"));
        assertTrue(run("entities").contains("item_display 0.5 64.5 0.5 glowing"));
        // After five ticks in all, the glow must be gone.
        assertFalse(run("tick 4", "entities").contains("glowing"));
        // With the earlier five ticks this reaches 200: Alex gets nine more titles, one for each
        // remaining second from 9 down to 1.
        String rest = run("tick 195");
        assertEquals(9, rest.split("\\[Alex] title").length - 1);
        // The last second's bell is pitched 1.4, against 0.9 on the first tick.
        assertTrue(rest.contains("[Alex] title ☢ | Detonation in 1\n[Steve] sound minecraft:block.note_block.bell 3.0 1.4"));
        assertFalse(rest.contains("raid.horn"));
        // Tick 201 brings no title, so the countdown has ended.
        assertFalse(run("tick").contains("title"));
    }

    @Test
    void armingIsRefusedWithoutPermissionOrOutsideTheWorldsAndLeavesPlainTntAlone() throws Exception {
        start();
        placeNuke();
        // Plain TNT at 5 64 0 is used for the check that ordinary TNT is left alone.
        run("join Alex", "block 5 64 0 TNT");
        assertEquals("[Alex] You're not allowed to arm nukes.\ncancelled\n", run("ignite 0 64 0 Alex"));
        assertFalse(run("tick 20").contains("title"));
        reload("worlds: [world_nether]");
        // In a world that is not listed, arming is cancelled without any message, and no countdown
        // follows.
        assertEquals("cancelled\n", run("ignite 0 64 0 Steve"));
        assertFalse(run("tick 20").contains("title"));
        // Plain TNT is let through: the prime event goes ahead and the block turns to AIR.
        assertEquals("AIR\n", run("ignite 5 64 0 Steve", "block 5 64 0"));

        // reload with no settings brings back the shipped worlds list.
        reload();
        run("ignite 0 64 0 Steve");
        assertEquals("cancelled\n", run("ignite 0 64 0 Steve"));
        // Two titles, one each for Steve and Alex, show that the repeated ignite started no second
        // countdown.
        assertEquals(2, run("tick 20").split("title").length - 1);
    }

    @Test
    void detonationCarvesTheCraterAndHurtsThrowsAndBlindsPlayersInReach() throws Exception {
        start("radius: 5", "fuse-seconds: 1");
        placeNuke();
        // Steve and Alex stand 5 blocks east of the nuke, and Bob 35 blocks east; the bedrock
        // under the nuke tests what the crater spares.
        run("join Alex", "gamemode Alex creative", "join Bob", "tp Steve 5.5 64 0.5", "tp Alex 5.5 64 0.5",
                "tp Bob 35.5 64 0.5", "block 0 63 0 BEDROCK", "ignite 0 64 0 Steve", "tick 20");
        // After 20 ticks of a one-second fuse the nuke still stands; it detonates on the 21st.
        assertEquals(Material.TNT, block(0, 64, 0).getType());
        run("tick");
        assertEquals(Material.AIR, block(0, 64, 0).getType());
        assertFalse(run("entities").contains("item_display"));
        // The explosion sound reaches Steve, 5 blocks away, on the next tick, and Bob, 35 blocks
        // away, only a tick later and at volume 0.25.
        String soon = run("tick");
        assertTrue(soon.contains("[Steve] sound minecraft:entity.generic.explode"));
        assertFalse(soon.contains("[Bob] sound"));
        assertTrue(run("tick").contains("[Bob] sound minecraft:entity.generic.explode 0.25 0.5"));

        run("tick 20");
        // The bedrock under the nuke survives, while the stone beside it is carved away.
        assertEquals("BEDROCK\nAIR\n", run("block 0 63 0", "block 1 63 0"));
        assertTrue(scorched() > 0);
        Player steve = Bukkit.getPlayerExact("Steve");
        // Steve, in survival, is hurt but alive, burning, and thrown with a speed above 1.
        assertTrue(steve.getHealth() > 0 && steve.getHealth() < 20 && steve.getFireTicks() > 0);
        assertTrue(steve.getVelocity().lengthSquared() > 1);
        assertTrue(run("info Steve").contains(" effects [BLINDNESS NAUSEA] "));
        // Alex is in creative, so he is expected to be left untouched.
        assertTrue(run("info Alex").startsWith("Alex creative health 20.0 fire 0 velocity 0.0 0.0 0.0"));
        assertTrue(run("particles").contains("CAMPFIRE_SIGNAL_SMOKE"));
    }

    @Test
    void detonationWithoutScorchOrMushroomCloudOnlyCarves() throws Exception {
        start("fuse-seconds: 1", "scorch: false", "mushroom-cloud: false");
        placeNuke();
        run("ignite 0 64 0 Steve", "tick 40");
        assertEquals(Material.AIR, block(0, 63, 0).getType());
        // With scorch off, nothing in the box may be anything but stone, bedrock, air or fire.
        assertEquals(0, scorched());
        assertFalse(run("particles").contains("CAMPFIRE_SIGNAL_SMOKE"));
    }

    @Test
    void breakingAnArmedNukeDefusesItAndDropsTheItem() throws Exception {
        start("fuse-seconds: 1");
        placeNuke();
        run("join Alex", "ignite 0 64 0 Steve", "tick 5");
        assertTrue(run("break Steve 0 64 0").contains("[Steve] ☢ Steve defused the nuke!\n[Alex] ☢ Steve defused the nuke!\n"));
        // The defused nuke drops as an item at the block's centre.
        assertTrue(run("entities").contains("item 0.5 64.5 0.5 " + NUKE));
        run("tick 40");
        // Forty ticks later the stone under it still stands, so the countdown really stopped.
        assertEquals(Material.STONE, block(0, 63, 0).getType());
    }

    @Test
    void defusingInCreativeDropsNothingAndWithoutBroadcastTellsOnlyTheBreaker() throws Exception {
        start("broadcast: false");
        placeNuke();
        run("join Alex", "gamemode Steve creative", "ignite 0 64 0 Steve", "tick");
        assertEquals("[Steve] ☢ Steve defused the nuke!\n", run("break Steve 0 64 0"));
        // The check on item with a trailing space excludes item_display, so the test checks for
        // dropped items only.
        assertFalse(run("entities").contains("item "));
    }

    @Test
    void explosionsArmNukesInTheirBlockListOnAShortFuseAndSpareThem() throws Exception {
        start();
        placeNuke();
        // The blast at 0 64 2 with radius 3 reaches the nuke at 0 64 0 (2 away) but not those at 0
        // 64 9 (7 away) or 0 64 20.
        run("nuke give Steve 2", "place Steve 0 64 9", "place Steve 0 64 20", "explode 0 64 2 3", "tick 40");
        // The short fuse has the nuke still standing after 40 ticks and gone on the 41st.
        assertEquals(Material.TNT, block(0, 64, 0).getType());
        run("tick");
        assertEquals(Material.AIR, block(0, 64, 0).getType());

        List<Block> blocks = new ArrayList<>(List.of(block(0, 64, 9), block(0, 64, 10)));
        // The event is called directly: the plug-in must take the nuke at 0 64 9 off the list and
        // leave the plain block at 0 64 10.
        server.callEvent(new BlockExplodeEvent(blocks));
        assertEquals(List.of(block(0, 64, 10)), blocks);
        run("tick 41");
        // The nuke taken off the list was armed, so it too is gone after 41 ticks.
        assertEquals(Material.AIR, block(0, 64, 9).getType());

        reload("worlds: [world_nether]");
        run("explode 0 64 21 2", "tick 41");
        // Outside the listed worlds, a nuke hit by a blast is neither armed nor blown away: it is
        // still TNT after 41 ticks.
        assertEquals(Material.TNT, block(0, 64, 20).getType());
    }

    @Test
    void detonationArmsTheNukesWithinItsRadius() throws Exception {
        start("fuse-seconds: 1", "mushroom-cloud: false");
        placeNuke();
        // The shipped radius is 4, so the nuke 3 blocks away lies inside it when the first one
        // detonates on tick 21.
        run("nuke give Steve 1", "place Steve 3 64 0", "ignite 0 64 0 Steve", "tick 21");
        // The second nuke is armed rather than destroyed, so its display remains.
        assertTrue(run("entities").contains("item_display 3.5 64.5 0.5"));
        assertFalse(run("tick 50", "entities").contains("item_display"));
        // particles prints the totals the world has recorded, which here cover both detonations.
        assertTrue(run("particles").contains("EXPLOSION_EMITTER 24\n"));
    }

    @Test
    void pistonsCannotMoveNukesButMoveOtherBlocks() throws Exception {
        start();
        placeNuke();
        // Both piston events are cancelled for the nuke, so it stays TNT where it was.
        assertEquals("cancelled\ncancelled\nTNT\n", run("piston push 0 64 0", "piston pull 0 64 0", "block 0 64 0"));
        // Plain stone at x 5 is pushed to x 6, leaving AIR behind; a pull from x 6 then brings it
        // back to x 5.
        assertEquals("AIR\nSTONE\n", run("block 5 64 0 STONE", "piston push 5 64 0", "block 5 64 0", "block 6 64 0"));
        assertEquals("STONE\n", run("piston pull 6 64 0", "block 5 64 0"));
    }

    @Test
    void playersWhoLoadedThePackHearTheSirenOthersTheHornFarOnesQuietly() throws Exception {
        start(URL, SHA1);
        placeNuke();
        // Only Steve reports the pack as loaded; Bob stands 500 blocks away.
        run("pack Steve SUCCESSFULLY_LOADED", "join Alex", "join Bob", "tp Bob 500 64 0");
        String siren = run("ignite 0 64 0 Steve", "tick");
        assertTrue(siren.contains("[Steve] sound nuke:siren 10.0 1.0 at 0.5 64.5 0.5\n"));
        assertTrue(siren.contains("[Alex] sound minecraft:event.raid.horn 10.0 1.0 at 0.5 64.5 0.5\n"));
        // The far player hears a quiet horn played at his own position rather than at the nuke.
        assertTrue(siren.contains("[Bob] sound minecraft:event.raid.horn 0.3 1.0 self\n"));
    }

    @Test
    void packRulesOfferOnlyAValidPackAndForgetOtherPacksAndPlayersWhoLeave() throws Exception {
        // An upper-case hash is expected to be refused, so joining offers no pack.
        start(URL, SHA1.toUpperCase());
        assertEquals("", run("join Steve"));
        // A valid url and hash still offer nothing once the pack is disabled, and neither does a
        // hash without a url.
        reload(URL, SHA1, "enabled: false");
        assertEquals("", run("quit Steve", "join Steve"));
        reload(SHA1);
        assertEquals("", run("quit Steve", "join Steve"));

        reload(URL, SHA1, "siren-everywhere: false");
        // Steve loads the pack, then quits and rejoins, so the plug-in should forget his loaded
        // state.
        run("quit Steve", "join Steve", "pack Steve SUCCESSFULLY_LOADED", "quit Steve", "join Steve", "join Alex", "join Bob",
                "tp Bob 500 64 0");
        reload(URL, SHA1.replace('0', 'f'), "siren-everywhere: false");
        placeNuke();
        // Alex's load refers to the pack offered before the hash changed, so nobody should hear
        // the siren.
        String siren = run("pack Alex SUCCESSFULLY_LOADED", "ignite 0 64 0 Steve", "tick");
        assertFalse(siren.contains("nuke:siren"));
        // With siren-everywhere off, Bob, 500 blocks away, hears no horn at all.
        assertFalse(siren.contains("[Bob] sound minecraft:event.raid.horn"));
    }

    @Test
    void disablingStopsCountdownsWithoutDetonatingAndRemovesTheRecipe() throws Exception {
        start("fuse-seconds: 1");
        placeNuke();
        run("ignite 0 64 0 Steve", "tick 5");
        // Disabling mid-countdown: the ticks and the craft after this must neither detonate the
        // nuke nor produce an item.
        server.stop();
        run("tick 40", CRAFT);
        assertEquals(Material.TNT, block(0, 64, 0).getType());
        assertTrue(Bukkit.getPlayerExact("Steve").getInventory().getContents().isEmpty());
    }
}
