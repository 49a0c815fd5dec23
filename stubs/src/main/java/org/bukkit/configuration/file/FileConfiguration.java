package org.bukkit.configuration.file;

// Stand-in for Bukkit's FileConfiguration: the keys of a plug-in's config.yml, read with SnakeYAML.
// A missing key gives 0 or null.

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new HashMap<>();

	public FileConfiguration(File file) {
		try (Reader in = Files.newBufferedReader(file.toPath())) {
			Map<String, Object> read = new Yaml().load(in);
			if (read != null) {
				values.putAll(read);
			}
		} catch (IOException e) {
			// No config.yml: every key is missing.
		}
	}

	public int getInt(String path) {
		return values.get(path) instanceof Number number ? number.intValue() : 0;
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}
}
