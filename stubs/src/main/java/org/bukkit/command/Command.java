/* Stand-in for the Bukkit/Spigot API: a command that a plugin.yml declares. */
package org.bukkit.command;

public class Command {
    private final String usage;

    /**
     * Bukkit's Command(String) takes the command's name; this one takes its usage.
     */
    public Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
