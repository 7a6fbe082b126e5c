/*
 * Tests start a StandInServer in a JUnit temporary folder, with Warning_Time 2 ahead of their own
 * config.yml lines, then drive it by console lines and ticks; each output read returns and clears
 * all printed since the last.
 */
package standin;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A temporary server folder with the stand-in server running the part's own classes as CapAFK, driven by console lines. */
public abstract class ServerConsole {
    private static final Pattern CAPTCHA = Pattern.compile("title: \\S+ \\| \u00A76Type \u00A7c(.{6}) \u00A76in chat!");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected StandInServer server;

    protected String start(String config) throws Exception {
        write("plugins/CapAFK/config.yml", "Warning_Time: 2\n" + config);
        server = new StandInServer(folder.getRoot(), new PrintStream(output, true, "UTF-8"));
        server.start(getClass().getClassLoader());
        return text();
    }

    protected void write(String path, String content) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    protected String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), path).toPath()), StandardCharsets.UTF_8);
    }

    protected String log() throws Exception {
        return read("plugins/CapAFK/Logs/AFK_LOG_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
    }

    protected String text() throws Exception {
        String text = output.toString("UTF-8");
        output.reset();
        return text;
    }

    protected String run(String... lines) throws Exception {
        for (String line : lines) {
            server.handle(line);
        }
        return text();
    }

    /** Lets time pass, then runs the ticks up to and including the next AFK check. */
    protected String check() throws Exception {
        Thread.sleep(5);
        for (int i = 0; i < 40; i++) {
            server.tick();
        }
        return text();
    }

    protected String captcha(String text) {
        Matcher matcher = CAPTCHA.matcher(text);
        assertTrue(text, matcher.find());
        return matcher.group(1);
    }

    @After
    public void stop() {
        server.stop();
    }

}
