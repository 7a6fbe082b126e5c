/* Stand-in for the bStats Metrics class: its server can't be reached here, so it sends nothing. */
package io.github.WeldeTec.AFK;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
    public Metrics(JavaPlugin plugin) {
    }
}
