package com.Velnevan.DailyRaffle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class MainFile extends JavaPlugin {

	BukkitTask raffle;
	boolean on;
	int count;
	boolean nowinner;
	int ticks;
	String[] possibleWinnings;
	String[] winAmount;
	int needed;
	File saveTo;
	String name;
	DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	List<String> exempt; // List of all the players who choose to run ./dr
							// toggle

	@Override
	public void onEnable() {
		getLogger().info("ExampleAuthor's DailyRaffle has been enabled!");
		this.on = true;
		this.count = 0;
		this.nowinner = true;
		exempt = new ArrayList<String>();
		if (!(new File(getDataFolder(), "config.yml")).exists()) {
			this.saveDefaultConfig();
			getLogger().warning("The default config has been generated. If you need, please change it.");
		}
		// TIME is read as minutes; one minute is 1200 ticks at 20 ticks per second, so TIME 30
		// gives a period of 36000 ticks.
		ticks = getConfig().getInt("TIME") * 1200;
		loadWinnings();
		needed = getConfig().getInt("MIN_PLAYER_NEEDED");
		name = loadName();
		// The delay is 0, so the first raffle runs as soon as the plugin is enabled, then once
		// every period.
		raffle = new DailyRaffle().runTaskTimer(this, 0, ticks);
		// A metrics failure is ignored so the raffle keeps working without it.
		try {
			MetricsLite metrics = new MetricsLite(this);
			metrics.start();
		} catch (IOException e) {

		}
		saveTo = new File(getDataFolder(), "winners.log");
		if (!saveTo.exists()) {
			try {
				saveTo.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDisable() {
		getLogger().info("ExampleAuthor's DailyRaffle has been disabled!");
		// Any exception from cancel is swallowed so disabling always finishes.
		try {
			raffle.cancel();
		} catch (Exception e) {
		}
	}

	/*
	 * Scheduled task that holds a raffle each time it runs.
	 */

	public class DailyRaffle extends BukkitRunnable {

		@Override
		public void run() {
			Raffle();
		}
	}

	/*
	 * Gives the winner a random item from the configured list, or $5 instead.
	 */
	public void getWinnings(Player p) {

		// rand runs from 1 to possibleWinnings.length inclusive. With 4 entries rand is 1 to 4,
		// and only rand 4 pays cash, a 1 in 4 chance.
		int rand = (int) (Math.random() * possibleWinnings.length) + 1; // Generates
																		// a
																		// random
																		// number
																		// between
																		// 1
																		// and
																		// the
																		// possible
																		// winning
																		// length.
		if (rand >= possibleWinnings.length) { // Last possible option is cool
												// cash.
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "eco give " + p.getName() + " 5");
			getServer().broadcastMessage(
					name + " " + p.getDisplayName() + " §e has been the chosen as the winner of $5 -- Daily Raffle Command Block");
			logWinner(p.getName(), "$5", df.format(Calendar.getInstance().getTime()));
			return;
		}

		PlayerInventory inventory = p.getInventory();
		ItemStack toAdd;
		// ITEMS is read as pairs of id then amount. An even rand points at an id with its amount
		// after it, and an odd rand points at an amount with its id before it. With "1 64 5:2 10",
		// rand 1 gives id 1 x64, and rand 2 or 3 gives id 5 data 2 x10.
		if (rand % 2 == 0) {
			String item = possibleWinnings[rand]; // Entries are item id (optionally id:data) followed by amount
			if (item.contains(":")) {
				String[] s = item.split(":");
				// For "id:data", the part after the colon becomes the item's durability value.
				toAdd = new ItemStack(Integer.parseInt(s[0]), Integer.parseInt(possibleWinnings[rand + 1]));
				toAdd.setDurability((short) Integer.parseInt(s[1]));
			} else {
				toAdd = new ItemStack(Integer.parseInt(item), Integer.parseInt(possibleWinnings[rand + 1]));
			}
		} else {
			String item = possibleWinnings[rand - 1];
			if (item.contains(":")) {
				String[] s = item.split(":");
				toAdd = new ItemStack(Integer.parseInt(s[0]), Integer.parseInt(possibleWinnings[rand]));
				toAdd.setDurability((short) Integer.parseInt(s[1]));
			} else {
				toAdd = new ItemStack(Integer.parseInt(item), Integer.parseInt(possibleWinnings[rand]));
			}
		}

		/*
		 * Checks if the inventory has room for the item, otherwise gives cash
		 * instead
		 */
		if (canAddItem(p)) {
			inventory.addItem(toAdd);
			p.sendMessage(name + " §eThe winnings have been added to your inventory! Congratz!");
			// The type name is lowercased with spaces and given an "s", so DIAMOND_SWORD is shown
			// as "diamond swords".
			getServer().broadcastMessage(name + " " + p.getDisplayName() + " §e has been chosen as the winner of " + toAdd.getAmount() + " "
					+ toAdd.getType().name().replace("_", " ").toLowerCase() + "s -- Daily Raffle Command Block");
			logWinner(p.getName(), toAdd.getType().toString() + " " + toAdd.getAmount(), df.format(Calendar.getInstance().getTime()));
		} else { // Else give them cash and announce it.
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "eco give " + p.getName() + " 5"); // Since the inventory is full, I just add them cash!
			getServer().broadcastMessage(name + " " + p.getDisplayName() + "§e has been chosen as the winner of $5 -- Daily Raffle Command Block");
			logWinner(p.getName(), "$5", df.format(Calendar.getInstance().getTime()));
		}
	}
/*
 * Loads the saved name of the plugin
 * This will try and load a name, if it fails it will use a default one
 */
	public String loadName() {
		String s = "";
		try {
			// A missing NAME returns null, and the replace below throws, so the catch falls back
			// to the default name.
			s = getConfig().getString("NAME");
			// & is turned into § so the config can use & color codes.
			s = s.replace("&", "§");
			getServer().getLogger().info("DailyRaffle's Name: " + s);
		} catch (Exception e) {
			s = "§d[§bDaily§6Raffle§d]";
			getServer().getLogger().info("Something went wrong loading the name! Using default!");
		}

		// An empty NAME also falls back to the default.
		if (s.equals("") || (s == null)) {
			s = "§d[§bDaily§6Raffle§d]";
		}

		return s;
	}
/*
 * Loads the winnables items into an Array.
 */
	public void loadWinnings() {
		// Items are separated by any run of whitespace.
		possibleWinnings = getConfig().getString("ITEMS").split("\\s+");
	}
/*
 * Logs the winner to file named winners.log
 * Name Won Date And Time, separated by spaces
 */
	public void logWinner(String winner, String won, String time) {
		try {
			// true opens the log in append mode, so each winner adds one line.
			FileWriter fw = new FileWriter(saveTo, true);
			PrintWriter pw = new PrintWriter(fw);
			pw.println(winner + " " + won + " " + time);// Name Stuff Time
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
/*
 * Command Handler part 1
 */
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
			// Returning true stops Bukkit from also printing the command's usage text to the
			// console.
			sender.sendMessage("You must be a player to use DailyRaffle!");
			return true;
		}
		return false;
	}
/*
 * Command Handler part 2
 */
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
					// Names are kept only in memory, so the list is emptied on every enable,
					// reload included.
					exempt.add(p.getName()); // If they aren't already in the
												// list of people who are opted
												// out add them!
				}
				p.sendMessage(name + " §eExempt from DailyRaffle: " + exempt.contains(p.getName()));
				return true;
			} else {
				p.sendMessage(name + " §eSorry but you don't have permission to exempt yourself. ");
				// Returning false makes Bukkit also print the usage text.
				return false;
			}
		}

		// adminUse runs only after the subcommand matches, so "No permission!" is sent only for
		// the command that was asked for.
		if (args[0].equalsIgnoreCase("on") && adminUse(p)) {
			on = true;
			p.sendMessage(name + "§e Turned: ON");
			// The running timer is replaced by a new one, whose first raffle runs right away.
			raffle.cancel();
			raffle = new DailyRaffle().runTaskTimer(this, 0, ticks);
			return true;
		}

		if (args[0].equalsIgnoreCase("off") && adminUse(p)) {
			on = false;
			p.sendMessage(name + "§e Turned: OFF");
			raffle.cancel();
			return true;
		}

		if (args[0].equalsIgnoreCase("stat") && adminUse(p)) {
			p.sendMessage(name + " §eAutomatic Raffle Enabled: " + on);
			p.sendMessage(name + " §eMin players needed: " + needed + ".");
			p.sendMessage(name + " §eTime between raffles: " + getConfig().getInt("TIME") + " minute(s).");
			p.sendMessage(name + " §eExempt from DailyRaffle: " + exempt.contains(p.getName()));
			return true;
		}

		if (args[0].equalsIgnoreCase("reload") && adminUse(p)) {
			// onDisable cancels the timer; onEnable reads the settings again, clears the exempt
			// list, turns the raffle on and schedules a new timer.
			this.onDisable();
			this.reloadConfig();
			this.onEnable();
			p.sendMessage(name + " §eReloaded DailyRaffle");
			return true;
		}

		if (args[0].equalsIgnoreCase("manraffle") && adminUse(p)) {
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
		sender.sendMessage(ChatColor.GOLD + "--------------------DailyRaffleV1.9----------------");
		sender.sendMessage(ChatColor.GOLD + "Daily Raffle is by ExampleAuthor for Example Server A");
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
		p.sendMessage(name + " No permission!");
		return false;
	}

	/*
	 * Returns a random online Player
	 */

	public Player getWinner() {
		// Index runs from 0 to online count minus 1, so at least one player must be online.
		int i = (int) (Math.random() * Bukkit.getOnlinePlayers().length);
		return Bukkit.getOnlinePlayers()[i];
	}

	/*
	 * Used to check if the PlayerInventory has at least one empty slot.
	 */
	public boolean canAddItem(Player p) {
		if (p.getInventory().firstEmpty() != -1) {
			return true;
		}
		return false;
	}

	/*
	 * Starts the raffle. Does various checks before the official raffle happens.
	 */
	public void Raffle() {
		// Keeps getWinner from indexing an empty player array.
		if (Bukkit.getOnlinePlayers().length != 0) { // If the online players
														// isn't zero

			Player random = getWinner();// Get the winner
			int safe = 0;
			while (exempt.contains(random.getName())) {// While the Person is in
														// the exempted list
														// repeat
				random = getWinner();// Generate a new winner
				safe++;// Count how many times we have tried
				// After 11 redraws the last pick stands, so an exempt player can still win when
				// most online players are exempt.
				if (safe > 10) { // If we have tried more that 10 times just go
									// with it
					break;
				}
			}

			// A winner is drawn first, but prizes are given only when at least MIN_PLAYER_NEEDED
			// players are online.
			if (Bukkit.getOnlinePlayers().length >= needed) { // More players
																// connected
																// than the
																// needed amount
				getWinnings(random);
			}
		}
	}
}
