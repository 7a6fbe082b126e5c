/*
 * Stand-in for a Spigot 1.11 server, not a real one: no world, no network. It loads the plug-ins
 * whose plugin.yml is on its class path or in the jars named as arguments, runs 20 ticks a second
 * and takes console lines between ticks: join, move, chat, quit NAME (chat NAME TEXT, where a TEXT
 * starting with / is the player's command), op NAME, perm NAME NODE, stop, or a console command.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    final PrintStream out;
    final Set<String> ops = new HashSet<>();
    final Map<String, Set<String>> permissions = new HashMap<>();
    private final File folder;
    private final Logger logger = Logger.getAnonymousLogger();
    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, JavaPlugin> commandPlugins = new HashMap<>();
    /**
     * Keyed by method, so a second listener object of the same class replaces the first, and no
     * handler is removed when its plug-in is disabled, while Bukkit calls both and unregisters a
     * disabled plug-in's handlers.
     */
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    /**
     * Keyed by the task itself, so scheduling the same Runnable again replaces its earlier
     * schedule, while Bukkit would run it under each schedule.
     */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private long currentTick;
    private boolean running = true;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println(message);
        }

        public boolean hasPermission(String node) {
            return true;
        }

        public boolean isOp() {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    /** Loads every plugin.yml that the class loader sees, then enables each plug-in after those it names under softdepend. */
    public void start(ClassLoader loader) throws Exception {
        Bukkit.setServer(this);
        Map<JavaPlugin, List<?>> waiting = new LinkedHashMap<>();
        Map<String, JavaPlugin> byName = new HashMap<>();
        for (URL descriptor : Collections.list(loader.getResources("plugin.yml"))) {
            Map<?, ?> yml;
            try (InputStream in = descriptor.openStream()) {
                yml = new Yaml().load(in);
            }
            String name = String.valueOf(yml.get("name"));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(yml.get("main"))).newInstance();
            plugin.init(name, new File(folder, "plugins/" + name), new URL(descriptor, "config.yml"));
            Map<?, ?> declared = yml.get("commands") instanceof Map ? (Map<?, ?>) yml.get("commands") : Collections.emptyMap();
            for (Map.Entry<?, ?> entry : declared.entrySet()) {
                Object usage = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("usage") : null;
                // The permission entry of a declared command is not read, so no permission is
                // checked before onCommand, as Bukkit would do.
                commands.put(String.valueOf(entry.getKey()), new Command(usage == null ? "/" + entry.getKey() : usage.toString()));
                commandPlugins.put(String.valueOf(entry.getKey()), plugin);
            }
            // Only softdepend orders the plug-ins; depend and loadbefore are not read, so a
            // missing hard dependency does not stop a plug-in from enabling as it would in Bukkit.
            waiting.put(plugin, yml.get("softdepend") instanceof List ? (List<?>) yml.get("softdepend") : Collections.emptyList());
            byName.put(name, plugin);
        }
        while (!waiting.isEmpty()) {
            JavaPlugin next = waiting.keySet().iterator().next();
            for (Map.Entry<JavaPlugin, List<?>> entry : waiting.entrySet()) {
                if (entry.getValue().stream().noneMatch(name -> waiting.containsKey(byName.get(name)))) {
                    next = entry.getKey();
                    break;
                }
            }
            waiting.remove(next);
            try {
                next.onEnable();
                enabled.add(next);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + next.getName(), e);
            }
        }
    }

    /** Handles one console line. */
    public void handle(String line) {
        String[] word = line.trim().split(" +", 3);
        String name = word.length > 1 ? word[1] : "";
        StandInPlayer player = online.get(name);
        switch (word.length > 1 ? word[0] : "") {
            case "join":
                if (player == null) {
                    player = new StandInPlayer(this, name);
                    online.put(name, player);
                    fire(new PlayerJoinEvent(player));
                }
                return;
            case "op":
                ops.add(name);
                return;
            case "perm":
                permissions.computeIfAbsent(name, key -> new HashSet<>()).add(word.length > 2 ? word[2] : "");
                return;
            case "move":
            case "quit":
            case "chat":
                if (player == null) {
                    out.println(name + " is not online");
                } else if (word[0].equals("move")) {
                    fire(new PlayerMoveEvent(player));
                } else if (word[0].equals("quit")) {
                    quit(player);
                } else {
                    chat(player, word.length > 2 ? word[2] : "");
                }
                return;
            default:
                if (line.trim().equals("stop")) {
                    stop();
                } else {
                    dispatch(console, line.trim());
                }
        }
    }

    private void chat(StandInPlayer player, String text) {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        // The event runs on the main thread, and every online player then gets the original text
        // as <name> text; Spigot fires it asynchronously and sends the event's formatted message
        // to its recipients.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        fire(event);
        if (!event.isCancelled()) {
            for (Player receiver : getOnlinePlayers()) {
                receiver.sendMessage("<" + player.getName() + "> " + text);
            }
        }
    }

    void quit(StandInPlayer player) {
        online.remove(player.getName());
        fire(new PlayerQuitEvent(player));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Commands: " + commands.keySet());
            return;
        }
        try {
            if (!commandPlugins.get(words[0].toLowerCase()).onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
                sender.sendMessage(command.getUsage());
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
        }
    }

    private void fire(Object event) {
        // Calls handlers in registration order without reading EventHandler priority or
        // ignoreCancelled, while Bukkit orders them by priority and can skip cancelled events.
        for (Map.Entry<Method, Listener> handler : new ArrayList<>(handlers.entrySet())) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getKey().invoke(handler.getValue(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e.getCause());
                }
            }
        }
    }

    /** Runs one tick: each task that is due runs, and keeps its schedule even when it throws. */
    public void tick() {
        currentTick++;
        for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
            long[] schedule = task.getValue();
            if (schedule[0] == currentTick) {
                schedule[0] += schedule[1];
                try {
                    task.getKey().run();
                } catch (Throwable e) {
                    logger.log(Level.WARNING, "A task threw an exception", e);
                }
            }
        }
    }

    /** Disables every plug-in, last enabled first. */
    public void stop() {
        Collections.reverse(enabled);
        for (JavaPlugin plugin : enabled) {
            try {
                plugin.onDisable();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
            }
        }
        enabled.clear();
        running = false;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, and the plugin argument is not kept; Bukkit also finds
        // handlers declared non-public in the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
                handlers.put(method, listener);
            }
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return enabled.stream().anyMatch(plugin -> plugin.getName().equals(name));
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.put(task, new long[] {currentTick + Math.max(1, delay), Math.max(1, period)});
        // The returned id is the task count, not a unique id, so it can repeat when a Runnable is
        // scheduled again.
        return tasks.size();
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    @Override
    public Player getPlayer(String name) {
        return online.get(name);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public static void main(String[] args) throws Exception {
        URL[] jars = new URL[args.length];
        for (int i = 0; i < args.length; i++) {
            jars[i] = new File(args[i]).toURI().toURL();
        }
        StandInServer server = new StandInServer(new File("."), System.out);
        server.start(new URLClassLoader(jars, StandInServer.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                server.logger.warning("Console input failed: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            long next = System.currentTimeMillis() + 50;
            for (String line = lines.poll(); line != null && server.running; line = lines.poll()) {
                server.handle(line);
            }
            if (server.running) {
                server.tick();
            }
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
        System.exit(0);
    }
}
