/*
 * Drives a CapAFK plugin through ServerConsole: each test starts the server with a config.yml
 * body, feeds console lines such as join, op, perm, chat, move and quit through run, lets AFK
 * checks pass with check, and asserts on the captured output, the files the plugin writes and its
 * dated log. Tests read each captcha out of the title line with captcha and type it back. start
 * first writes a PermissionsEx permissions.yml, so the group-time commands have members to act on.
 */
package io.github.WeldeTec.AFK;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.ServerConsole;

/** Runs CapAFK 1.4 on the stand-in server, as a server owner would from its console. */
public class MainTest extends ServerConsole {
    @Override
    protected String start(String config) throws Exception {
        // Vip is put in the groups Zero and VIP, Low in Zero alone; the add and remove test relies
        // on that split.
        write("plugins/PermissionsEx/permissions.yml", "users:\n  Vip:\n    group: [Zero, VIP]\n  Low:\n    group: [Zero]\n");
        return super.start(config);
    }

    @Test
    public void enableWritesTheConfigAndTheDefaultGroups() throws Exception {
        String log = start("TIME: 0\n");
        assertTrue(log, log.contains("This is version: 1.4 STABLE") && log.contains("Using PermissionsEx!"));
        // start wrote only Warning_Time and TIME, so a Kick_Reason key shows that the plugin
        // filled in settings the file lacked.
        assertTrue(read("plugins/CapAFK/config.yml").contains("Kick_Reason:"));
        // No test line writes Groups.yml here, so these three times are ones the plugin creates by
        // itself.
        String groups = read("plugins/CapAFK/Groups.yml");
        assertTrue(groups, groups.contains("Admin: 50") && groups.contains("default: 15") && groups.contains("VIP: 30"));
    }

    @Test
    public void commandsShowTheVersionAndHelpAndRefuseTheConsole() throws Exception {
        start("TIME: 10\n");
        // A line without join or chat is a console command: the console may run capafk but is
        // refused cap.
        assertTrue(run("capafk").contains("You are running version \u00A731.4 STABLE"));
        assertTrue(run("cap").contains("can only be used as a player"));
        assertTrue(run("join Bob", "chat Bob /cap").contains("[Bob] \u00A7bFor a list of commands, type /cap help"));
        assertTrue(run("chat Bob /cap help").contains("/cap add GROUP TIME"));
        assertTrue(run("chat Bob /cap nothing").contains("[Bob] /cap [help"));
    }

    @Test
    public void reloadReadsTheConfigAgainForAdminsOnly() throws Exception {
        start("TIME: 0\n");
        assertTrue(run("join Bob", "chat Bob /cap reload").contains("[Bob] \u00A7cYou do not have permission!"));
        // Under TIME: 0 a newcomer gets a title at the first check, as the idle test shows, so no
        // title after the reload proves TIME: 10 was read again.
        write("plugins/CapAFK/config.yml", "TIME: 10\n");
        assertTrue(run("perm Bob afk.admin", "chat Bob /cap reload").contains("AFK reloaded!"));
        run("join Alice");
        assertFalse(check().contains("title:"));
    }

    @Test
    public void forcePutsAnOnlinePlayerToTheCaptcha() throws Exception {
        start("TIME: 10\n");
        run("join Alice", "join Bob", "join Carl", "perm Bob afk.force");
        assertTrue(run("chat Carl /cap force Alice").contains("[Carl] \u00A7cYou do not have permission!"));
        assertTrue(run("chat Bob /cap force").contains("You need to specify"));
        assertTrue(run("chat Bob /cap force Alice Carl").contains("too many arguments"));
        assertTrue(run("chat Bob /cap force Dave").contains("Dave\u00A7r\u00A7c is not online!"));
        assertTrue(run("chat Bob /cap force Alice").contains("has been force-AFK'd"));
        // With TIME: 10 no one idles long enough for a captcha, so the title that captcha demands
        // can only come from the force.
        captcha(check());
        assertTrue(log().contains("Player Alice has been force-AFK'd by Bob"));
    }

    @Test
    public void addAndRemoveChangeTheGroupTimesOfOnlinePlayers() throws Exception {
        start("TIME: 10\n");
        run("join Vip", "join Low", "join Bob", "op Bob");
        assertTrue(run("chat Bob /cap add Zero 0").contains("has been added with a time of"));
        assertTrue(read("plugins/CapAFK/Groups.yml").contains("Zero: 0"));
        String first = check();
        // TIME is 10, yet Low, whose only group Zero now has 0, gets a title, while Vip, also in
        // VIP with its default 30, does not.
        assertTrue(first, first.contains("[Low] title:") && !first.contains("[Vip] title:"));
        assertTrue(run("chat Bob /cap remove VIP").contains("has been removed!"));
        // Removing VIP leaves Vip with Zero alone, so the next check gives Vip a title as well.
        assertFalse(read("plugins/CapAFK/Groups.yml").contains("VIP"));
        assertTrue(check().contains("[Vip] title:"));
    }

    @Test
    public void aGroupsFileWithoutGroupsMeansNoGroupTimes() throws Exception {
        write("plugins/CapAFK/Groups.yml", "");
        assertTrue(start("TIME: 10\n").contains("Using PermissionsEx!"));
        assertTrue(run("join Bob", "op Bob", "chat Bob /cap add Zero 0").contains("has been added with a time of"));
    }

    @Test
    public void addAndRemoveRefuseWrongArgumentsAndOthers() throws Exception {
        start("TIME: 10\n");
        run("join Bob", "join Carl", "op Bob");
        assertTrue(run("chat Bob /cap add Zero").contains("Correct usage for this command: (/cap add GROUP TIME)"));
        assertTrue(run("chat Bob /cap add Zero ten").contains("HAS to be a whole INTEGER"));
        assertTrue(run("chat Bob /cap remove").contains("Correct usage for this command: (/cap remove GROUP)"));
        // A length of 3 means the refusal appeared twice, once per command; split drops trailing
        // empty pieces, so this needs more output after the second one.
        assertTrue(run("chat Carl /cap add Zero 0", "chat Carl /cap remove VIP").split("You do not have permission!").length == 3);
    }

    @Test
    public void addAndRemoveNeedPermissionsExSupport() throws Exception {
        start("TIME: 10\nUse_PermissionsEx: false\n");
        run("join Bob", "op Bob");
        assertTrue(run("chat Bob /cap add Zero 0", "chat Bob /cap remove VIP").split("PermissionsEx Support is not enabled!").length == 3);
    }

    @Test
    public void idlePlayersCountDownAndAreKickedButExemptOnesAreNot() throws Exception {
        start("TIME: 0\n");
        run("join Alice", "join Bob", "perm Bob afk.exempt");
        String first = check();
        // TIME: 0 makes Alice idle at once, so the first check must bring her a captcha title or
        // captcha fails the test.
        String cap = captcha(first);
        assertTrue(first, first.contains("[Alice] sound: UI_BUTTON_CLICK") && first.contains("[Alice] \u00A79                              " + cap));
        assertFalse(first.contains("[Bob] title:"));
        // With the Warning_Time 2 that ServerConsole writes, a second unanswered check shows the
        // countdown at 1 and kicks her.
        String last = check();
        assertTrue(last, last.contains("[Alice] title: \u00A761 |") && last.contains("[Alice] kicked: \u00A7cYou were kicked for being AFK!"));
        assertTrue(last.contains("[Bob] \u00A7eAlice \u00A76was kicked for being AFK."));
        assertTrue(log().contains("Player Alice has been kicked for being afk longer than 0 mins!"));
    }

    @Test
    public void theRightAnswerEndsTheCaptchaAndAWrongOneCountsDown() throws Exception {
        start("TIME: 0\n");
        run("join Alice", "join Bob");
        String right = run("chat Alice " + captcha(check()));
        assertTrue(right, right.contains("[Alice] title: \u00A7aCORRECT | \u00A7aWelcome back, Alice!") && !right.contains("<Alice>"));
        assertTrue(run("chat Alice hello").contains("[Bob] <Alice> hello"));
        check();
        String wrong = run("chat Alice nope");
        assertTrue(wrong, wrong.contains("WRONG CAPATCHA") && wrong.contains("\u00A79                                1 "));
        assertFalse(wrong.contains("<Alice>"));
        assertTrue(check().contains("[Alice] kicked:"));
    }

    @Test
    public void everyCaptchaReachesTheTitleWhateverItsCharacters() throws Exception {
        start("TIME: 0\n");
        run("join Alice");
        // Each round must yield a title whose captcha is six characters with no line break, or
        // captcha fails; answering it readies the next round.
        for (int round = 0; round < 200; round++) {
            run("chat Alice " + captcha(check()));
        }
    }

    @Test
    public void joiningAndLeavingTrackThePlayerAndMovingKeepsAPendingCaptcha() throws Exception {
        start("TIME: 10\n");
        assertTrue(run("join ExampleDev").contains("[ExampleDev] \u00A74[CapAFK] Server running CapAFK version 1.4 STABLE"));
        // Moving after the force leaves the captcha pending, as the check below still finds its
        // title.
        run("join Alice", "op ExampleDev", "chat ExampleDev /cap force Alice", "move Alice");
        captcha(check());
        run("quit Alice");
        // After quitting, Alice is dropped, so the next check sends nothing that names her.
        assertFalse(check().contains("Alice"));
        assertTrue(run("chat ExampleDev /cap force Alice").contains("is not online!"));
    }

    @Test
    public void disableLogsTheVersion() throws Exception {
        start("TIME: 10\n");
        server.stop();
        assertTrue(text().contains("AFK Disabled! This was version: 1.4 STABLE"));
    }
}
