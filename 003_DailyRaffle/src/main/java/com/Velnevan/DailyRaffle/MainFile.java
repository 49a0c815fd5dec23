/*
 * Runs a repeating server task that picks a random online player and, when enough players are
 * online, announces them and gives them a random item stack from the configured list. onEnable
 * reads TIME, ITEMS and MIN_PLAYER_NEEDED and schedules the DailyRaffle runnable into the shared
 * raffle field, which onDisable cancels. The /dr command cancels or reschedules that field,
 * reports the on flag, reloads, or runs a one-off draw, and getWinner and getWinnings serve both
 * the timed and manual draws.
 */
package com.Velnevan.DailyRaffle;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class MainFile extends JavaPlugin {
	
	/**
	 * The on command and reload cancel the previous timer before a new one is stored here, so
	 * draws do not run twice.
	 */
	BukkitTask raffle;
	/**
	 * Only read by the stat subcommand; run does not check it.
	 */
	boolean on;
	ItemStack winnings;
	String wineven;
	String winodd;
	String win3;
	int count;
	boolean nowinner;
	/**
	 * Timer period in server ticks, from TIME; at 20 ticks per second, 1200 means one draw per
	 * minute.
	 */
	int ticks;
	/**
	 * Whitespace-split ITEMS tokens: even indexes are item ids, odd indexes are amounts.
	 */
	String[] possibleWinnings;
	String[] winAmount;
	/**
	 * Online count, from MIN_PLAYER_NEEDED, below which a timed draw announces and gives nothing.
	 */
	int needed;
	
	public void onEnable() {
		getLogger().info("RaffleDev's DailyRaffle has been enabled!");
		on = true;
		winnings = new ItemStack(Material.IRON_INGOT, 1);
		count = 0;
		nowinner = true;
		// The default is only written when no config.yml exists, so edits on disk survive restarts
		// and reloads.
		if(!(new File(this.getDataFolder(), "config.yml")).exists()) {
			this.saveDefaultConfig();
			this.getLogger().warning("The default config has been generated. If you need, please change it.");
		}
		
		ticks = this.getConfig().getInt("TIME");
		loadWinnings();
		this.needed = this.getConfig().getInt("MIN_PLAYER_NEEDED");
		// Delay 0 makes the first draw run right away, then once every ticks ticks.
		raffle = new DailyRaffle().runTaskTimer(this, 0, ticks);
		
		try {
		    MetricsLite metrics = new MetricsLite(this);
		    metrics.start();
		} catch (IOException e) {
		    
		}
	}
	
	public void onDisable() {
		getLogger().info("RaffleDev's DailyRaffle has been disabled!");
		
		raffle.cancel();
	}
	
	public class DailyRaffle extends BukkitRunnable {
		@Override
		public void run() {
			// Skipping an empty server keeps getWinner from indexing into an empty array.
			if(Bukkit.getOnlinePlayers().length != 0){
				Player random = getWinner();
				if(Bukkit.getOnlinePlayers().length >= needed){
					getServer().broadcastMessage("§d[§bDaily§6Raffle§d] " + random.getDisplayName() + " §e has been the chosen as the winner of something -- Daily Raffle Command Block");
					// firstEmpty returns -1 when no slot is free, and the prize is then withheld.
					if(random.getInventory().firstEmpty() != -1){
						random.getInventory().addItem(getWinnings());
						random.sendMessage("§d[§bDaily§6Raffle§d] §eThe winnings have been added to your inventory! Congratz!");	
					}else{
						random.sendMessage("§d[§bDaily§6Raffle§d] §eYour inventory was full, so we couldn't give you the winnings, sorry :(");
					}
				}
			}
		}	
	}
	
	
	// ITEMS holds pairs of "itemId amount"; pick a random pair
	public ItemStack getWinnings() {
		int rand = (int) (Math.random() * possibleWinnings.length);
		// With ITEMS "264 1 265 5" there are 4 tokens; rand 3 is odd, so the id comes from index 2
		// (265) and the amount from index 3 (5), while rand 0 gives 264 with amount 1.
		if(rand%2 == 0){
			String item = possibleWinnings[rand];
			return new ItemStack(Integer.parseInt(item), Integer.parseInt(possibleWinnings[rand + 1]));
		}else{
			String item = possibleWinnings[rand - 1];
			return new ItemStack(Integer.parseInt(item), Integer.parseInt(possibleWinnings[rand]));
		}
	}
	
	public void loadWinnings(){
		possibleWinnings = this.getConfig().getString("ITEMS").split("\\s+");
	}


	public boolean onCommand(CommandSender sender, Command cmd, String label , String[] args){
		if(cmd.getName().equalsIgnoreCase("dr")){
			if(args.length > 0){
				if(args[0].equalsIgnoreCase("on")){
					on = true;
					sender.sendMessage("§d[§bDaily§6Raffle§d] §e Turned: ON");
					if(raffle != null){
						raffle.cancel();
					}
					raffle = new DailyRaffle().runTaskTimer(this, 0, ticks);
					return true;
				}
				if(args[0].equalsIgnoreCase("off")){
					on = false;
					sender.sendMessage("§d[§bDaily§6Raffle§d] §e Turned: OFF");
					raffle.cancel();
					return true;
				}
				if(args[0].equalsIgnoreCase("stat")){
					if(on == true){
						sender.sendMessage("§d[§bDaily§6Raffle§d] §e I'm currently: ON");
					}else{
						sender.sendMessage("§d[§bDaily§6Raffle§d] §e I'm currently: OFF");						
					}
					return true;
				}
				if(args[0].equalsIgnoreCase("help")){
					sender.sendMessage(ChatColor.GOLD + "--------------------DailyRaffleV1.2----------------");
					sender.sendMessage(ChatColor.GOLD + "Daily Raffle is by RaffleDev for ExampleCraft");
					sender.sendMessage(ChatColor.GOLD + "./dr on     Turns me on");
					sender.sendMessage(ChatColor.GOLD + "./dr off    Turns me off");
					sender.sendMessage(ChatColor.GOLD + "./dr stat   Tells you the statues");
					sender.sendMessage(ChatColor.GOLD + "./dr reload   Reloads the plugin");
					sender.sendMessage(ChatColor.GOLD + "./dr help   This command!");
					sender.sendMessage(ChatColor.GOLD + "./dr manRaffle  Starts a raffle manually doesn't affect current timing of next ");
					sender.sendMessage(ChatColor.GOLD + "automated raffle however.");
					sender.sendMessage(ChatColor.GOLD + "---------------- By: RaffleDev ---------------");
					return true;
				}
				if(args[0].equalsIgnoreCase("reload")){
					// onDisable must cancel the current timer before onEnable schedules a new one
					// with the reloaded values.
					this.onDisable();
					this.reloadConfig();
					this.onEnable();
					return true;
				}
				if(args[0].equalsIgnoreCase("manRaffle")){
					// Unlike the timed draw, this ignores MIN_PLAYER_NEEDED and leaves the raffle
					// timer untouched.
					if(Bukkit.getOnlinePlayers().length != 0){
						Player random = getWinner();
						if(Bukkit.getOnlinePlayers().length >= 1){
							getServer().broadcastMessage("§d[§bDaily§6Raffle§d] " + random.getDisplayName() + " §e has been the chosen as the winner of something -- Daily Raffle Command Block");
							if(random.getInventory().firstEmpty() != -1){
								random.getInventory().addItem(getWinnings());
								random.sendMessage("§d[§bDaily§6Raffle§d] §eThe winnings have been added to your inventory! Congratz!");	
							}else{
								random.sendMessage("§d[§bDaily§6Raffle§d] §eYour inventory was full, so we couldn't give you the winnings, sorry :(");
							}
						}
					}
					return true;
				}			
			}	
		}
		
		// Reached for /dr with no argument or an unrecognised one, which shows the help text.
		if(cmd.getName().equalsIgnoreCase("dr")){
			sender.sendMessage(ChatColor.GOLD + "--------------------DailyRaffleV1.2----------------");
			sender.sendMessage(ChatColor.GOLD + "Daily Raffle is by RaffleDev for ExampleCraft");
			sender.sendMessage(ChatColor.GOLD + "./dr on     Turns me on");
			sender.sendMessage(ChatColor.GOLD + "./dr off    Turns me off");
			sender.sendMessage(ChatColor.GOLD + "./dr stat   Tells you the statues");
			sender.sendMessage(ChatColor.GOLD + "./dr reload   Reloads the plugin");
			sender.sendMessage(ChatColor.GOLD + "./dr help   This command!");
			sender.sendMessage(ChatColor.GOLD + "./dr manRaffle  Starts a raffle manually doesn't affect current timing of next ");
			sender.sendMessage(ChatColor.GOLD + "automated raffle however.");
			sender.sendMessage(ChatColor.GOLD + "---------------- By: RaffleDev ---------------");
			return true;
		}
		
		// Returning false tells Bukkit the command was not handled.
		return false;
	
	}

	public Player getWinner(){
	
		// Math.random is in [0,1), so with 3 players online i is 0, 1 or 2.
		int i = (int) (Math.random() * Bukkit.getOnlinePlayers().length);


		return Bukkit.getOnlinePlayers()[i];
	}	
}
