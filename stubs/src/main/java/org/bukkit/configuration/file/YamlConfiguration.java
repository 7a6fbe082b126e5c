/* Stand-in for the Bukkit/Spigot API: settings in a YAML file, read and written by SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(values);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        if (file.exists()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                return load(in);
            } catch (IOException | RuntimeException e) {
                Bukkit.getLogger().severe("Cannot load " + file + ": " + e);
            }
        }
        return new YamlConfiguration(new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration load(InputStream in) {
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        Object data = new Yaml().load(reader);
        // A top level that is not a map gives an empty configuration here without a report, while
        // Bukkit treats it as invalid configuration.
        return new YamlConfiguration(data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<String, Object>());
    }
}
