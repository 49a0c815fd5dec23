package org.bukkit;

// Stand-in for a Bukkit server, which no registry here serves. It loads one plug-in jar the way
// Bukkit does, ticks its scheduler 20 times a second, reads console lines from standard input and
// prints what happens, one line each. Tests drive it through load, type and tick.

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final List<String> output = new ArrayList<>();
	public final List<BukkitTask> tasks = new ArrayList<>();
	private final List<Player> players = new ArrayList<>();
	private final CommandSender console = new CommandSender("CONSOLE") {
		@Override
		public boolean hasPermission(String node) {
			return true;
		}
	};
	private final File folder;
	private JavaPlugin plugin;
	private Map<String, Map<String, Object>> commands;
	private Map<String, Map<String, Object>> permissions;
	private long tick;

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.load(new File(args[0]), null);
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.type(line);
		}
		server.stop();
		System.exit(0);
	}

	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
		console.setOp(true);
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new Handler() {
			@Override
			public void publish(LogRecord r) {
				print("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage() + (r.getThrown() == null ? "" : " " + r.getThrown()));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	/**
	 * Reads plugin.yml from the jar (or class folder), loads its main class over it and enables it.
	 * A test hands in the config.yml to write to the data folder first; else config is null.
	 */
	@SuppressWarnings("unchecked")
	public synchronized JavaPlugin load(File jar, String config) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		commands = (Map<String, Map<String, Object>>) yml.get("commands");
		permissions = (Map<String, Map<String, Object>>) yml.get("permissions");
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		File data = new File(folder, "plugins/" + yml.get("name"));
		if (config != null) {
			data.mkdirs();
			Files.writeString(new File(data, "config.yml").toPath(), config);
		}
		plugin.init(this, data, loader);
		plugin.onEnable();
		return plugin;
	}

	/** One console line: join NAME, op NAME, NAME /COMMAND, or a command typed at the console. */
	public synchronized void type(String line) {
		try {
			String[] words = line.trim().split(" ", 2);
			if (words[0].equals("join")) {
				players.add(new Player(words[1]));
				print(words[1] + " joined the game");
			} else if (words[0].equals("op")) {
				player(words[1]).setOp(true);
				print(words[1] + " is now op");
			} else if (words.length == 2 && words[1].startsWith("/")) {
				dispatchCommand(player(words[0]), words[1].substring(1));
			} else {
				dispatchCommand(console, line.trim());
			}
		} catch (RuntimeException e) {
			getLogger().log(Level.SEVERE, "Error running '" + line + "'", e);
		}
	}

	public synchronized void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			tick++;
			for (BukkitTask task : new ArrayList<>(tasks)) {
				try {
					task.tick(tick);
				} catch (RuntimeException e) {
					getLogger().log(Level.SEVERE, "Error in a task", e);
				}
			}
		}
	}

	public synchronized void stop() {
		plugin.onDisable();
		tasks.clear();
	}

	public BukkitTask runTaskTimer(Runnable runnable, long delay, long period) {
		BukkitTask task = new BukkitTask(runnable, tick + Math.max(1, delay), period);
		tasks.add(task);
		return task;
	}

	/** Runs a command that plugin.yml declares; any other command line is printed. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		String name = words[0].toLowerCase();
		if (!commands.containsKey(name)) {
			print("[Command] " + line);
			return false;
		}
		if (!plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage((String) commands.get(name).get("usage"));
		}
		return true;
	}

	/** What plugin.yml gives a node by default (true, op or false); op for a node it does not declare. */
	public boolean permissionDefault(String node, boolean op) {
		Object given = permissions.containsKey(node) ? permissions.get(node).get("default") : "op";
		return Boolean.TRUE.equals(given) || op && "op".equals(given);
	}

	private Player player(String name) {
		for (Player player : players) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		throw new IllegalArgumentException(name + " is not online");
	}

	public Player[] getOnlinePlayers() {
		return players.toArray(new Player[0]);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public int broadcastMessage(String message) {
		print("[Broadcast] " + message);
		return players.size();
	}

	public Logger getLogger() {
		return Logger.getLogger("Server");
	}

	public synchronized void print(String line) {
		output.add(line);
		System.out.println(line);
	}
}
