/* Stand-in for the Bukkit/Spigot API: a plug-in, as other code sees it. */
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
    File getDataFolder();

    void reloadConfig();
}
