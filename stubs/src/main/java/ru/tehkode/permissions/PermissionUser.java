/* Stand-in for PermissionsEx's user: its groups are the list under users.<name>.group in permissions.yml. */
package ru.tehkode.permissions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PermissionUser {
    private final String name;
    private final File file;

    public PermissionUser(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public List<String> getParentIdentifiers() {
        List<String> groups = new ArrayList<>();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            Map<?, ?> users = (Map<?, ?>) ((Map<?, ?>) new Yaml().load(in)).get("users");
            for (Object group : (List<?>) ((Map<?, ?>) users.get(name)).get("group")) {
                groups.add(String.valueOf(group));
            }
        } catch (IOException | NullPointerException | ClassCastException e) {
            // no file, no such user or no groups: the user is in none
        }
        return groups;
    }
}
