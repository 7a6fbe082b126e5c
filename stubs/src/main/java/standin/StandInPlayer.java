/* Stand-in for a player connected to a Spigot server: prints on the console what the player receives. */
package standin;

import java.util.Collections;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public Player getPlayer() {
        return this;
    }

    @Override
    public Location getLocation() {
        return new Location();
    }

    @Override
    public boolean isOp() {
        return server.ops.contains(name);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.permissions.getOrDefault(name, Collections.<String>emptySet()).contains(node) || isOp();
    }

    @Override
    public void sendMessage(String message) {
        server.out.println("[" + name + "] " + message);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Prints the title as a chat line and ignores the fade and stay times instead of showing a
        // title.
        sendMessage("title: " + title + " | " + subtitle);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Ignores the location, volume and pitch and prints the sound instead of playing it.
        sendMessage("sound: " + sound);
    }

    @Override
    public void kickPlayer(String reason) {
        sendMessage("kicked: " + reason);
        server.quit(this);
    }
}
