/*
 * Stand-in for the PermissionsEx plug-in: enabled as a plug-in named PermissionsEx, it hands out
 * users whose groups are listed in plugins/PermissionsEx/permissions.yml.
 */
package ru.tehkode.permissions.bukkit;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx extends JavaPlugin {
    private static PermissionsEx plugin;

    @Override
    public void onEnable() {
        plugin = this;
    }

    public static PermissionUser getUser(String name) {
        return new PermissionUser(name, new File(plugin.getDataFolder(), "permissions.yml"));
    }
}
