/*
 * Drives a CapAFK plugin through ServerConsole: each test starts the server with a config.yml
 * body, feeds console lines through run, lets AFK checks pass with check, and asserts on the
 * captured output, the saved config.yml and the dated AFK log. Tests read each captcha out of the
 * title line with captcha and type it back.
 */
package io.github.WeldeTec.AFK;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.ServerConsole;

/** Runs CapAFK 1.3 on the stand-in server, as a server owner would from its console. */
public class MainTest extends ServerConsole {
    @Test
    public void enableLogsTheVersionAndWritesTheConfig() throws Exception {
        assertTrue(start("TIME: 0\n").contains("This is version: 1.3 STABLE"));
        String config = read("plugins/CapAFK/config.yml");
        // The file keeps the TIME: 0 that start wrote and gains a Kick_Reason key it never had, so
        // the plugin added missing settings while keeping the given one.
        assertTrue(config, config.contains("TIME: 0") && config.contains("Kick_Reason:"));
    }

    @Test
    public void commandsShowTheVersionToPlayersAndTheConsole() throws Exception {
        start("TIME: 10\n");
        assertTrue(run("capafk").contains("You are running version \u00A731.3 STABLE"));
        // Plain cap from the console gets the pointer to /cap help rather than a refusal.
        assertTrue(run("cap").contains("For a list of commands, type /cap help"));
        assertTrue(run("join Bob", "chat Bob /cap help").contains("[Bob] /cap [reload | force USER]"));
    }

    @Test
    public void reloadReadsTheConfigAgainForAdminsOnly() throws Exception {
        start("TIME: 0\n");
        assertTrue(run("join Bob", "chat Bob /cap reload").contains("[Bob] \u00A7cYou do not have permission!"));
        write("plugins/CapAFK/config.yml", "TIME: 10\n");
        assertTrue(run("perm Bob afk.admin", "chat Bob /cap reload").contains("AFK reloaded!"));
        // TIME: 0 would give a newcomer a title at the first check, so none after the reload shows
        // TIME: 10 was read again.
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
        // With TIME: 10 nobody idles into a captcha, so the title that captcha requires here comes
        // from the force.
        captcha(check());
        assertTrue(log().contains("Player Alice has been force-AFK'd by Bob"));
    }

    @Test
    public void idlePlayersCountDownAndAreKickedButExemptOnesAreNot() throws Exception {
        start("TIME: 0\n");
        run("join Alice", "join Bob", "perm Bob afk.exempt");
        String first = check();
        String cap = captcha(first);
        assertTrue(first, first.contains("[Alice] sound: UI_BUTTON_CLICK") && first.contains("[Alice] \u00A79                              " + cap));
        assertFalse(first.contains("[Bob] title:"));
        // With Warning_Time 2 from ServerConsole, a second unanswered check takes the countdown to
        // 1 and kicks Alice; the exempt Bob only hears of it.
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
        // A wrong answer is kept out of chat too and gets WRONG CAPATCHA with a countdown line;
        // the next check kicks her.
        assertTrue(wrong, wrong.contains("WRONG CAPATCHA") && wrong.contains("\u00A79                                1 "));
        assertFalse(wrong.contains("<Alice>"));
        assertTrue(check().contains("[Alice] kicked:"));
    }

    @Test
    public void everyCaptchaReachesTheTitleWhateverItsCharacters() throws Exception {
        start("TIME: 0\n");
        run("join Alice");
        for (int round = 0; round < 200; round++) {
            // Each round's title must hold a six-character captcha with no line break, or captcha
            // fails; answering it readies the next round.
            run("chat Alice " + captcha(check()));
        }
    }

    @Test
    public void joiningAndLeavingTrackThePlayerAndMovingKeepsAPendingCaptcha() throws Exception {
        start("TIME: 10\n");
        assertTrue(run("join PluginMaker").contains("[PluginMaker] Server running CapAFK version 1.3 STABLE"));
        // Moving after the force leaves the captcha pending: the check below still finds its
        // title.
        run("join Alice", "op PluginMaker", "chat PluginMaker /cap force Alice", "move Alice");
        captcha(check());
        run("quit Alice");
        assertFalse(check().contains("Alice"));
        assertTrue(run("chat PluginMaker /cap force Alice").contains("is not online!"));
    }

    @Test
    public void disableLogsTheVersion() throws Exception {
        start("TIME: 10\n");
        // Stopping here puts the disable message into the output that text returns.
        server.stop();
        assertTrue(text().contains("AFK Disabled! This was version: 1.3 STABLE"));
    }
}
