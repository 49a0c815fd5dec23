package com.Velnevan.DailyRaffle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class MainFile extends JavaPlugin {
	BukkitTask raffle; // Raffle
	boolean on;
	int count;
	boolean nowinner;
	int ticks; // The amount of ticks
	String[] possibleWinnings; // The items a person could win
	String[] winAmount;
	int needed; // The minimum amount needed for the raffle to run
	File saveTo;
	String name;
	DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"); // Date format


	@Override
	public void onEnable() { // When started up
		getLogger().info("RaffleAuthor's DailyRaffle has been enabled!"); // When it's been enabled
		this.on = true; // Turn it on
		this.count = 0;
		this.nowinner = true;
		if (!new File(this.getDataFolder(), "config.yml").exists()) { // Config file doesn't exist
			this.saveDefaultConfig(); // Make one
			getLogger().warning("The default config has been generated. If you need, please change it.");  // Tell the admin
		}
		// A minute is 1200 ticks at 20 ticks per second, so a TIME of 5 gives 6000 ticks between
		// raffles.
		this.ticks = getConfig().getInt("TIME") * 1200; // Get ticks from config (minutes to ticks)
		loadWinnings(); // Get winnings
		this.needed = getConfig().getInt("MIN_PLAYER_NEEDED"); // Minimum needed to run
		this.name = getConfig().getString("NAME"); // Tag

		// A delay of 0 runs the first raffle right away instead of waiting a full period.
		this.raffle = new DailyRaffle().runTaskTimer(this, 0, ticks); // Run each X ticks
		// Metrics failing to start does not stop the raffle from running.
		try {
			MetricsLite metrics = new MetricsLite(this);
			metrics.start();
		} catch (IOException e) {
			// Metrics could not be started
		}

		this.saveTo = new File(this.getDataFolder(), "winners.log"); // File
		if (!saveTo.exists()) { // Doesn't exist
			try {
				this.saveTo.createNewFile(); // Make it
			} catch (IOException e) {
				e.printStackTrace();
			}
		}



	}
	@Override
	public void onDisable() { // When Daily Raffle's disabled
		getLogger().info("RaffleAuthor's DailyRaffle has been disabled!");
		this.raffle.cancel(); // Cancel the repeating
	}
	public ItemStack getWinnings() { // For use with getting the winnings
		// ITEMS is a flat list of item and amount pairs, so a random index can land on either half
		// of a pair; both indices of a pair lead to the same prize.
		int rand = (int) (Math.random() * this.possibleWinnings.length); // Random number
		// An even index is the item and the amount follows it; an odd index is the amount and the
		// item comes just before it. With ITEMS "12:1 2 5 3", index 0 or 1 gives 2 of item 12 with
		// data 1, and index 2 or 3 gives 3 of item 5.
		if (rand%2 == 0) { // Is it even?
			String item = this.possibleWinnings[rand]; // Item
			if (item.contains(":")) { // Does it have a data value?
				String[] s = item.split(":"); // Split it
				ItemStack is = new ItemStack(Integer.parseInt(s[0]), Integer.parseInt(this.possibleWinnings[rand + 1])); // 12:1 and 2 --> 12 and 2
				MaterialData data = new MaterialData(Integer.parseInt(s[1])); // Data
				is.setData(data); // Set that
				return is; // Give it back
			} else { // If no :
				return new ItemStack(Integer.parseInt(item), Integer.parseInt(this.possibleWinnings[rand + 1])); // No data
			}
		} else {
			String item = this.possibleWinnings[rand - 1]; // Item
			if (item.contains(":")) { // Data value?
				String[] s = item.split(":"); // Yes, split it
				ItemStack is = new ItemStack(Integer.parseInt(s[0]), Integer.parseInt(this.possibleWinnings[rand])); // 12:1 and 2 --> 12 and 2
				MaterialData data = new MaterialData(Integer.parseInt(s[1])); // Data
				is.setData(data); // Set
				return is; // Give it back
			} else { // If no :
				return new ItemStack(Integer.parseInt(item), Integer.parseInt(this.possibleWinnings[rand])); // No data
			}
		}
	}
	public void loadWinnings() { // Used to load the winnings
		// Splitting on runs of whitespace means extra spaces between entries do not add empty
		// entries that would shift the pairs.
		this.possibleWinnings = getConfig().getString("ITEMS").split("\\s+"); // Split them
	}
	/**
	 * Repeating task that runs one raffle per period and skips the draw while nobody is online.
	 */
	public class DailyRaffle extends  BukkitRunnable { // The repeating task
		@Override
		public void run() {
			if (Bukkit.getOnlinePlayers().length == 0) { // Nobody online
				return; // End
			} else {
				Player random = getWinner(); // Get them a winner
				// The winner is announced and paid only when at least MIN_PLAYER_NEEDED players
				// are online.
				if (Bukkit.getOnlinePlayers().length >= needed) { // Enough online players
						getServer().broadcastMessage(name + " " + random.getDisplayName() + " §e has been the chosen as the winner of something -- Daily Raffle Command Block"); // Broadcast the winner
						// A firstEmpty() of -1 means no slot is free, so nothing is given and
						// INV_FULL is logged.
						if (random.getInventory().firstEmpty() != -1) { // They have a free slot in their inventory
							ItemStack win = getWinnings(); // Get the winnings
							random.getInventory().addItem(win); // Give them their items
							random.sendMessage(name + " §eThe winnings have been added to your inventory! Congratz!"); // Tell them
							logWinner(random.getName(), win.getType().toString() + " " + win.getAmount(), df.format(Calendar.getInstance().getTime())); // Log them
						} else { // Sorry, you had a full inv.
							random.sendMessage(name + " §eYour inventory was full, so we couldn't give you the winnings, sorry :("); // Tell them
							logWinner(random.getName(), "INV_FULL", df.format(Calendar.getInstance().getTime())); // Log it
						}
				}
			}
		}
	}
	public void logWinner(String winner, String won, String time) {
		try {
			// Append mode keeps earlier winners, and each line reads "name item amount time".
			FileWriter fw = new FileWriter(this.saveTo, true);
			PrintWriter pw = new PrintWriter(fw);
			pw.println(winner + " " + won + " " + time);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) { // Command section of the plugin
		if (sender.hasPermission("DailyRaffle.use") || sender.isOp()) {
			if (cmd.getName().equalsIgnoreCase("dr")) { // Main command
				if (args.length > 0) { // There are arguments
					if (args[0].equalsIgnoreCase("on")) { // Turn it on
						this.on = true; // Turn on Daily Raffle
						sender.sendMessage(this.name + "§e Turned: ON"); // Tell them
						this.raffle.cancel(); // Stop the running timer
						this.raffle = new DailyRaffle().runTaskTimer(this, 0, ticks); // Start it again
						return true;
					} else if (args[0].equalsIgnoreCase("off")) { // Turn it off
						this.on = false; // Set it off
						sender.sendMessage(this.name + "§e Turned: OFF"); // Tell them
						this.raffle.cancel(); // Cancel the running raffle
						return true;
					} else if (args[0].equalsIgnoreCase("stat")) { // Which status?
						if (this.on) { // On
							sender.sendMessage(this.name + "§e I'm currently: ON");
						} else { // OFF
							sender.sendMessage(this.name + "§e I'm currently: OFF");
						}
						sender.sendMessage(this.name + " §eMin players needed: " + this.needed + ".");
						sender.sendMessage(this.name + " §eTime between raffles: " + getConfig().getInt("TIME")+" minute(s)."); // Tell them how often a raffle happens
						return true;
					} else if (args[0].equalsIgnoreCase("help")) { // Help please
						sender.sendMessage(ChatColor.GOLD + "--------------------DailyRaffleV1.7----------------");
						sender.sendMessage(ChatColor.GOLD + "Daily Raffle is by RaffleAuthor for SampleServer");
						sender.sendMessage(ChatColor.GOLD + "./dr on     Turns me on");
						sender.sendMessage(ChatColor.GOLD + "./dr off    Turns me off");
						sender.sendMessage(ChatColor.GOLD + "./dr stat   Tells you the statues");
						sender.sendMessage(ChatColor.GOLD + "./dr reload   Reloads the plugin");
						sender.sendMessage(ChatColor.GOLD + "./dr help   This command!");
						sender.sendMessage(ChatColor.GOLD + "./dr manRaffle  Starts a raffle manually doesn't affect current timing of next "); // Show the command for manually running the raffle
						sender.sendMessage(ChatColor.GOLD + "automated raffle however.");
						sender.sendMessage(ChatColor.GOLD + "---------------- By: RaffleAuthor ---------------");
						return true;
					} else if (args[0].equalsIgnoreCase("reload")) { // Reload the plugin
						// The running timer is cancelled before onEnable schedules a new one, so
						// only one timer runs after a reload, and the raffle is left on.
						onDisable(); // Turn it off
						reloadConfig(); // Read config.yml again
						onEnable(); // And on
						return true;
					} else if (args[0].equalsIgnoreCase("manRaffle")) { // Manually run a raffle
						if (Bukkit.getOnlinePlayers().length == 0) { // Nobody online
							return true; // Leave
						} else {
							Player random = getWinner(); // Get them a winner
							// A manual raffle needs only one player online and ignores
							// MIN_PLAYER_NEEDED. The scheduled timer is left as it is.
							if (Bukkit.getOnlinePlayers().length >= 1) { // Enough online players
								getServer().broadcastMessage(name + " " + random.getDisplayName() + " §e has been the chosen as the winner of something -- Daily Raffle Command Block"); // Broadcast the winner
								if (random.getInventory().firstEmpty() != -1) { // They have a free slot in their inventory
									ItemStack win = getWinnings(); // Get the winnings
									random.getInventory().addItem(win); // Give them their items
									random.sendMessage(name + " §eThe winnings have been added to your inventory! Congratz!"); // Tell them
									logWinner(random.getName(), win.getType().toString() + " " + win.getAmount(), df.format(Calendar.getInstance().getTime())); // Log them
								} else { // Sorry, you had a full inv.
									random.sendMessage(name + " §eYour inventory was full, so we couldn't give you the winnings, sorry :("); // Tell them
									logWinner(random.getName(), "INV_FULL", df.format(Calendar.getInstance().getTime())); // Log it
								}
							}
						}
						return true;
					}
				}
			}
		} else {
			sender.sendMessage(this.name + " §eNo permission");
			return true;
		}
		// A permitted sender who gives no subcommand, or an unknown one, falls through to here and
		// gets the help text.
		if (cmd.getName().equalsIgnoreCase("dr")) {
			sender.sendMessage(ChatColor.GOLD + "--------------------DailyRaffleV1.7----------------");
			sender.sendMessage(ChatColor.GOLD + "Daily Raffle is by RaffleAuthor for SampleServer");
			sender.sendMessage(ChatColor.GOLD + "./dr on     Turns me on");
			sender.sendMessage(ChatColor.GOLD + "./dr off    Turns me off");
			sender.sendMessage(ChatColor.GOLD + "./dr stat   Tells you the statues");
			sender.sendMessage(ChatColor.GOLD + "./dr reload   Reloads the plugin");
			sender.sendMessage(ChatColor.GOLD + "./dr help   This command!");
			sender.sendMessage(ChatColor.GOLD + "./dr manRaffle  Starts a raffle manually doesn't affect current timing of next ");
			sender.sendMessage(ChatColor.GOLD + "automated raffle however.");
			sender.sendMessage(ChatColor.GOLD + "---------------- By: RaffleAuthor ---------------");
			return true;
		}
		return false;

	} public Player getWinner() { // Used to get a random player
		int i = (int) (Math.random()*Bukkit.getOnlinePlayers().length);
		return Bukkit.getOnlinePlayers()[i];
	}




}
