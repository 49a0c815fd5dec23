package com.Velnevan.DailyRaffle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Version2 extends JavaPlugin {

	ArrayList<String> commandList;
	boolean debug = false;
	String message;
	List<String> exempt; // List of all the players who choose to run ./dr
							// toggle
	BukkitTask raffle;
	int ticks;
	File saveTo;
	int MIN;
	boolean on; // Whether or not the automatic raffle is enabled.

	@Override
	public void onEnable() {

		getLogger().info("Daily Raffle Enabled!");
		commandList = new ArrayList<String>();
		exempt = new ArrayList<String>();
		this.on = true;
		// saveDefaultConfig only runs when no config exists, so a user's edits are kept.
		if (!(new File(getDataFolder(), "config.yml")).exists()) { // If the
																	// config
																	// does not
																	// exist.
			this.saveDefaultConfig();
			getLogger().warning("The default config has been generated. If you need, please change it.");
		}
		loadCommands();
		loadMessage();
		MIN = getConfig().getInt("MIN_PLAYER_NEEDED");
		saveTo = new File(getDataFolder(), "winners.log");
		if (!saveTo.exists()) {
			try {
				saveTo.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Example: TIME 10 gives 12000 ticks.
		ticks = getConfig().getInt("TIME") * 1200; // This is the amount of time
													// it will take for the
													// plugin to check if there
													// is a winner.
		raffle = new DailyRaffle().runTaskTimer(this, 0, ticks);

	}

	/*
	 * Loads the Message and colors it.
	 */
	private void loadMessage() {
		message = getConfig().getString("MESSAGE");
		// & color codes in MESSAGE are turned into chat colors.
		message = ChatColor.translateAlternateColorCodes('&', message);
	}

	/*
	 * This loads individual raffle options into a list.
	 */
	private void loadCommands() {
		// Options are split on every hyphen, so a single command cannot itself contain "-".
		String[] commandString = getConfig().getString("COMMANDS").split("-");
		for (String s : commandString) {
			commandList.add(s);
		}

	}

	@Override
	public void onDisable() {
		raffle.cancel();
	}

	/*
	 * This prints debugging information to screen.
	 */
	public void message(String s) {
		// Output goes to every online player, and only while debug is set.
		if (debug) {
			Bukkit.getServer().broadcastMessage(s);
		}
	}

	@Override
	public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
		if (cmd.getName().equalsIgnoreCase("dr")) {
			if (sender instanceof Player) {
				if (args.length >= 1) {
					return commandHandle((Player) sender, args);
				} else {
					sendHelp((Player) sender);
					return true;
				}
			}
			sender.sendMessage("You must be a player to use DailyRaffle!");
			return true;
		}
		return false;
	}

	public boolean commandHandle(Player p, String[] args) {

		if (args[0].equalsIgnoreCase("toggle")) {
			if (p.hasPermission("DailyRaffle.toggle")) { // Check if the Player
															// has the
															// permission
															// DailyRaffle.toggle
				if (exempt.contains(p.getName())) { // If they already are
													// opted out. Opt them back
													// in, second ./dr toggle
													// will opt them back out
					exempt.remove(p.getName());
				} else {
					exempt.add(p.getName()); // If they aren't already in the
												// list of people who are opted
												// out add them!
				}
				p.sendMessage(" §eExempt from DailyRaffle: " + exempt.contains(p.getName()));
				return true;
			} else {
				p.sendMessage(" §eSorry but you don't have permission to exempt yourself. ");
				return false;
			}
		}

		if (args[0].equalsIgnoreCase("on") && adminUse(p)) {
			// on and off only flip the flag; the timer keeps running and DailyRaffle.run checks
			// it.
			on = true;
			p.sendMessage("§e Turned: ON");
			return true;
		}

		if (args[0].equalsIgnoreCase("off") && adminUse(p)) {
			on = false;
			p.sendMessage("§e Turned: OFF");
			return true;
		}

		if (args[0].equalsIgnoreCase("stat") && adminUse(p)) {
			p.sendMessage("§eAutomatic Raffle Enabled: " + on);
			p.sendMessage("§eMin players needed: " + MIN + ".");
			p.sendMessage("§eTime between raffles: " + getConfig().getInt("TIME") + " minute(s).");
			p.sendMessage("§eExempt from DailyRaffle: " + exempt.contains(p.getName()));
			return true;
		}

		if (args[0].equalsIgnoreCase("reload") && adminUse(p)) {
			onDisable();
			reloadConfig();
			// onEnable rebuilds the command list and exempt list and schedules a timer again.
			onEnable();
			p.sendMessage("§eReloaded DailyRaffle");
			return true;
		}

		if (args[0].equalsIgnoreCase("manraffle") && adminUse(p)) {
			// A manual raffle ignores the on flag but still needs MIN players online.
			Raffle();
			return true;
		} // Manual raffle!

		if (args[0].equalsIgnoreCase("help") && adminUse(p)) {
			sendHelp(p);
			return true;
		}

		return false;
	}

	public void sendHelp(Player sender) { // Send the help message.
		sender.sendMessage(ChatColor.GOLD + "--------------------DailyRaffleV2.0----------------");
		sender.sendMessage(ChatColor.GOLD + "Daily Raffle is by ExampleAuthor for Example Server B");
		sender.sendMessage(ChatColor.GOLD + "./dr on     Turns me on");
		sender.sendMessage(ChatColor.GOLD + "./dr off    Turns me off");
		sender.sendMessage(ChatColor.GOLD + "./dr stat   Tells you the statues");
		sender.sendMessage(ChatColor.GOLD + "./dr reload   Reloads the plugin");
		sender.sendMessage(ChatColor.GOLD + "./dr help   This command!");
		sender.sendMessage(ChatColor.GOLD + "./dr manRaffle  Starts a raffle manually doesn't affect current timing of next ");
		sender.sendMessage(ChatColor.GOLD + "automated raffle however.");
		sender.sendMessage(ChatColor.GOLD + "./dr toggle Toggles your self in/out of the Raffle.");
		sender.sendMessage(ChatColor.GOLD + "---------------- By: ExampleAuthor ---------------");
	}

	public boolean adminUse(Player p) { // Determines if the player has the
										// permission to use this command.
		if (p.hasPermission("DailyRaffle.use") || p.isOp()) {
			return true;
		}
		p.sendMessage("No permission!");
		return false;
	}

	/*
	 * Returns a random number between the two bounds, inclusive.
	 */

	public static int getRandom(int Min, int Max) {
		// getRandom2 takes the upper bound first: getRandom(0, 3) returns 0 to 3 inclusive.
		return getRandom2(Max, Min);
	}

	public static int getRandom2(int Max, int Min) {
		return Min + (int) (Math.random() * ((Max - Min) + 1));
	}

	/*
	 * Picks a winner, runs a random configured command for them and returns
	 * "name : command".
	 */
	public String holdRaffle() {
		// getWinner needs at least one player online.
		Player random = getWinner();// Get the winner
		int safe = 0;
		while (exempt.contains(random.getName())) {// While the Person is in the
													// exempted list repeat
			random = getWinner();// Generate a new winner
			safe++;// Count how many times we have tried
			if (safe > 10) { // If we have tried more that 10 times just go with
								// it
				break;
			}
		}

		String commandToRun = commandList.get(getRandom(0, commandList.size() - 1));
		commandToRun = processCommand(commandToRun, random.getName()); // This
																		// should
																		// return
																		// command.
		Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commandToRun);
		// Raffle splits this text on ":" to get the name back, so the name comes first.
		return random.getName() + " : " + commandToRun;
	}

	/*
	 * Determines who the winner should be. a random player of all the currently
	 * online players would win.
	 */
	private Player getWinner() {
		int i = (int) (Math.random() * Bukkit.getOnlinePlayers().length);
		return Bukkit.getOnlinePlayers()[i];
	}

	/*
	 * Looks through the command and sees if it has any argument that can be
	 * added into it! Options are written as %<a,b,c>% and one is picked at
	 * random.
	 */
	private String processCommand(String commandToRun, String winnerName) {
		// The winner's name goes in before the % split, so the name itself becomes plain text.
		commandToRun = commandToRun.replaceAll("%p", winnerName); // Replaces
																	// what ever
																	// %p is
																	// with the
																	// winners
																	// name
		countOccurrences(commandToRun, '%');
		// Splitting on % drops every % sign. "give %p %<diamond,emerald>% 1" for Steve becomes
		// "give Steve ", "<diamond,emerald>" and " 1", and ends as "give Steve diamond 1" or "give
		// Steve emerald 1".
		String[] args = commandToRun.split("%");
		String command = "";
		for (String s : args) {
			if (s.contains("<")) {
				// split drops the trailing empty piece after ">", so "<a,b>" leaves just "<a,b".
				String[] argBreak = s.split(">");
				for (String s2 : argBreak) {
					if (!s2.contains("<")) {
						command += s2;
					} else {
						s2 = s2.replace("<", "");
						String[] options = s2.split(",");
						int opt = getRandom(0, options.length - 1);
						command += options[opt];
					}
				}
			} else {
				command += s;
			}
		}
		return command;
	}

	/*
	 * A generic method to count how many times a given character appears in a
	 * string
	 */
	public static int countOccurrences(String haystack, char needle) {
		int count = 0;
		for (int i = 0; i < haystack.length(); i++) {
			if (haystack.charAt(i) == needle) {
				count++;
			}
		}
		return count;
	}

	public void logWinner(String s) {
		try {
			FileWriter fw = new FileWriter(saveTo, true);
			PrintWriter pw = new PrintWriter(fw);
			pw.println(s);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * This starts the raffle if enough players are online, announces and logs
	 * the winner.
	 */

	public void Raffle() {
		if (Bukkit.getOnlinePlayers().length < MIN || Bukkit.getOnlinePlayers().length == 0) {
			return;
		}
		String data = holdRaffle();
		// The part before ":" still has its trailing space, so %p is replaced with the name plus a
		// space.
		Bukkit.getServer().broadcastMessage(message.replaceAll("%p", data.split(":")[0]));
		// The log line is the full "name : command" text.
		logWinner(data);
	}

	public class DailyRaffle extends BukkitRunnable {

		@Override
		public void run() {
			// When off, the timer still fires but holds no raffle.
			if (on) {
				Raffle();
			}
		}
	}
}
