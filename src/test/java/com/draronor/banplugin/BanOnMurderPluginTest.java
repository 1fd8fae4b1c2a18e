/*
 * Drives the BanOnMurder plug-in through the host in package server. Each test writes an optional
 * config.yml into a fresh temporary folder and builds a Server that enables the plug-in. It then
 * scripts joins, quits, deaths, commands and ticks. A ban shows up as a join whose returned Player
 * is no longer online, because a kick runs the quit path, which clears the flag. Durations are
 * counted in ticks, 1200 to a minute.
 */
package com.draronor.banplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.Server;

class BanOnMurderPluginTest {

    private static final String DEATH = "You have been banned because you were killed by another player.";
    private static final String MINUTES = "BanTimeDays: false\nBanTimeMinutes: true\n";
    /**
     * 20 ticks a second times 60 seconds.
     */
    private static final long MINUTE = 1200;
    /**
     * 72000 ticks.
     */
    private static final long HOUR = 60 * MINUTE;

    @TempDir
    Path root;

    // config.yml is written first where one is given.
    private Server load(String config) throws Exception {
        // Must match the folder the Server hands the plug-in: plugins/ plus the name read from
        // plugin.yml.
        Path file = root.resolve("plugins/BanOnMurder/config.yml");
        if (config != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        // The constructor enables the plug-in at once, so the file must already be written; it
        // also replaces Server.current, which every Bukkit call reaches.
        return new Server(root.toFile());
    }

    // A kills B, who is banned at tick 2.
    private Server killed(String config) throws Exception {
        Server server = load(config);
        server.join("A");
        server.join("B");
        // No tick has run yet, so a kick scheduled two ticks ahead lands at tick 2.
        server.die("B", "A");
        return server;
    }

    @Test
    void enableWritesCommentedDefaultConfigOnlyWhenAbsent() throws Exception {
        load(null);
        Path file = root.resolve("plugins/BanOnMurder/config.yml");
        assertTrue(Files.readString(file).contains("# Choose ONE ban duration unit (true):\n"));
        Files.writeString(file, "BanDuration: 3\n");
        load(null);
        assertEquals("BanDuration: 3\n", Files.readString(file));
    }

    @Test
    void pvpDeathKicksVictimTwoTicksLaterAndAgainOnRejoin() throws Exception {
        Server server = killed(null);
        server.tick(1);
        // At tick 1 the kick has not run, so B, still online, gets through the join handler.
        assertTrue(server.join("B").online);
        server.tick(1);
        assertEquals(DEATH, server.join("B").kickReason);
        assertTrue(server.join("A").online);
    }

    @Test
    void banIsLiftedAfterItsDurationInTicks() throws Exception {
        Server server = killed(MINUTES);
        // The ban starts at tick 2, and 2 + 1199 leaves it one tick short of its 1200.
        server.tick(2 + MINUTE - 1);
        assertFalse(server.join("B").online);
        server.tick(1);
        assertTrue(server.join("B").online);

        // Quitting on the death screen: the day ban outlasts the minute one.
        server = killed("CombatLog:\n  BanTimeDays: false\n  BanTimeMinutes: true\n");
        server.quit("B");
        server.tick(MINUTE);
        assertFalse(server.join("B").online);
    }

    @Test
    void killerWhoQuitsRightAfterKillIsBannedForCombatLogging() throws Exception {
        Server server = killed(null);
        // A quits before any tick has run after the kill.
        server.quit("A");
        assertEquals("You have been banned for combat logging.", server.join("A").kickReason);
    }

    @Test
    void pardonByOpLetsPlayerRejoin() throws Exception {
        Server server = killed(null);
        server.tick(2);
        server.op("C");
        server.join("C");
        // cmd needs C online, hence the join first; the op flag alone grants minecraft.command.
        // permissions.
        server.cmd("C", "/pardon B");
        assertTrue(server.join("B").online);
    }

    @Test
    void invalidUnitMixFallsBackToDaysForEachBanOnItsOwn() throws Exception {
        // Two units for the death ban, a valid minute for the combat-log ban.
        Server server = killed("BanTimeHours: true\nCombatLog:\n  BanTimeDays: false\n  BanTimeMinutes: true\n");
        server.quit("A");
        // After HOUR + 2 ticks, A's minute ban has lapsed but B's day-based one has not.
        server.tick(HOUR + 2);
        assertTrue(server.join("A").online);
        assertFalse(server.join("B").online);

        // No unit for the combat-log ban, a valid minute for the death ban.
        server = killed(MINUTES + "CombatLog:\n  BanTimeDays: false\n");
        server.quit("A");
        server.tick(HOUR + 2);
        assertTrue(server.join("B").online);
        assertFalse(server.join("A").online);
    }

    @Test
    void deathWithoutKillerAndSelfKillBanNobody() throws Exception {
        Server server = load(null);
        server.join("A");
        // die needs A online; a null killer and A as its own killer are the two cases tried.
        server.die("A", null);
        server.die("A", "A");
        server.tick(2);
        // Quitting afterwards would also expose a combat-log ban if either death had started one.
        server.quit("A");
        assertTrue(server.join("A").online);
    }

    @Test
    void banAlreadyExpiredAtJoinLetsPlayerIn() throws Exception {
        // With a zero duration the ban has ended by the time B joins at tick 2.
        Server server = killed("BanDuration: 0\n");
        server.tick(2);
        assertTrue(server.join("B").online);
    }

    @Test
    void disabledCombatLogBansNobodyWhoQuits() throws Exception {
        // Nested keys are looked up by dotted path, so this sets CombatLog.Enabled.
        Server server = killed("CombatLog:\n  Enabled: false\n");
        server.quit("A");
        assertTrue(server.join("A").online);
    }

    @Test
    void pardonWorksInCapitalsButNotWithoutPermissionOrName() throws Exception {
        Server server = killed(null);
        server.tick(2);
        server.join("C");
        // C is not op yet, so the permission check fails and B stays banned.
        server.cmd("C", "/pardon B");
        server.op("C");
        server.cmd("C", "/pardon ");
        assertFalse(server.join("B").online);
        // The host's name lookup ignores case and returns the Player first seen as B, so b pardons
        // that same player.
        server.cmd("C", "/PARDON b");
        assertTrue(server.join("B").online);
    }
}
