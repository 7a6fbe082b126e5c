/*
 * Keeps a map from group name to an integer time, backed by a Groups section in Groups.yml inside
 * the plugin's data folder. The constructor and reload either create the file seeded with three
 * groups or read the existing section, keeping only integer values. addGroup and removeGroup
 * change the in-memory map first, then reload the file and rewrite the whole Groups section from
 * that map before saving, so the file mirrors the map. getHash hands out the map field itself, and
 * didHaveError reports whether creating a missing file failed.
 */
package io.github.WeldeTec.AFK;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

@SuppressWarnings("unused")
public class GroupPermissions {
    private Plugin plugin;
    private File file;
    private FileConfiguration permissionsConfig;
    private Map<String, Integer> map;
    /**
     * Set only when creating a missing file fails; a failed save of an existing file leaves it
     * false.
     */
    private boolean hadError;
    public GroupPermissions(Plugin givenPlugin) {
        plugin = givenPlugin;
        hadError = false;
        // Resolves to the data folder plus Groups.yml; createNewFile throws IOException if that
        // folder does not exist yet.
        file = new File(plugin.getDataFolder() + File.separator + "Groups" + ".yml");
        if(file.exists() == false) {
            try {
                file.createNewFile();
                permissionsConfig = YamlConfiguration.loadConfiguration(file);
                map = new HashMap<String, Integer>();
                map.put("Admin", 50);
                map.put("default", 15);
                map.put("VIP", 30);
                // Writes each map entry as a key under Groups, for example Groups.Admin: 50.
                permissionsConfig.createSection("Groups", map);
                permissionsConfig.save(file);
            }
            catch (IOException e) {
                Bukkit.getLogger().warning("Permission file caused an error! Permission based AFKing disabled! Everyone is now on the default time.");
                hadError = true;
                e.printStackTrace();
            }
        }
        else {
            try {
                permissionsConfig = YamlConfiguration.loadConfiguration(file);
                // Saving straight after loading rewrites the file in the YAML library's own layout
                // without changing its values.
                permissionsConfig.save(file);
                map = new HashMap<String, Integer>();
                // A missing Groups section gives an empty map instead of null, so the loop below
                // simply adds nothing.
                Map<String, Object> tempMap = permissionsConfig.getConfigurationSection("Groups") != null ? permissionsConfig.getConfigurationSection("Groups").getValues(false) : new HashMap<String, Object>();
                for (Map.Entry<String, Object> entry : tempMap.entrySet()) {
                    // Non-integer values are dropped, so an entry like VIP: 30.5 or VIP: "thirty"
                    // does not reach the map.
                    if(entry.getValue() instanceof Integer) {
                        map.put(entry.getKey(), (Integer) entry.getValue());
                    }
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void addGroup(String group, int time) {
        // Loading from disk first keeps any other keys in the file, while createSection replaces
        // the entire Groups section with the current map.
        permissionsConfig = YamlConfiguration.loadConfiguration(file);
        // Both branches end with group mapped to time; an existing entry is simply replaced.
        if(map.containsKey(group)) {
            map.remove(group);
            map.put(group, time);
            permissionsConfig.createSection("Groups", map);
        }
        else {
            map.put(group, time);
            permissionsConfig.createSection("Groups", map);
        }
        try {
            permissionsConfig.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void removeGroup(String group) {
        permissionsConfig = YamlConfiguration.loadConfiguration(file);
        // Removing a name that is not present still rewrites the file with the same content.
        map.remove(group);
        permissionsConfig.createSection("Groups", map);
        try {
            permissionsConfig.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Changes callers make to this map alter this object's state but reach the file only when
     * addGroup or removeGroup next saves.
     */
    public Map<String, Integer> getHash() {
        return map;
    }
    public boolean didHaveError() {
        return hadError;
    }
    /**
     * Also reloads the plugin's main config, then repeats the constructor's create-or-read steps;
     * map becomes a new instance, so maps obtained earlier from getHash go stale.
     */
    public void reload() {
        plugin.reloadConfig();
        hadError = false;
        file = new File(plugin.getDataFolder() + File.separator + "Groups" + ".yml");
        if(file.exists() == false) {
            try {
                file.createNewFile();
                permissionsConfig = YamlConfiguration.loadConfiguration(file);
                map = new HashMap<String, Integer>();
                map.put("Admin", 50);
                map.put("default", 15);
                map.put("VIP", 30);
                permissionsConfig.createSection("Groups", map);
                permissionsConfig.save(file);
            }
            catch (IOException e) {
                Bukkit.getLogger().warning("Permission file caused an error! Permission based AFKing disabled! Everyone is now on the default time.");
                hadError = true;
                e.printStackTrace();
            }
        }
        else {
            try {
                permissionsConfig = YamlConfiguration.loadConfiguration(file);
                permissionsConfig.save(file);
                map = new HashMap<String, Integer>();
                Map<String, Object> tempMap = permissionsConfig.getConfigurationSection("Groups") != null ? permissionsConfig.getConfigurationSection("Groups").getValues(false) : new HashMap<String, Object>();
                for (Map.Entry<String, Object> entry : tempMap.entrySet()) {
                    if(entry.getValue() instanceof Integer) {
                        map.put(entry.getKey(), (Integer) entry.getValue());
                    }
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
