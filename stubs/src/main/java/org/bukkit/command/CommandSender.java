/* Stand-in for the Bukkit/Spigot API: whoever sends a command, a player or the console. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String node);

    boolean isOp();

    String getName();
}
