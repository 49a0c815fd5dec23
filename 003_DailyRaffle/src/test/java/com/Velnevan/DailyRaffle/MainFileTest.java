/*
 * Drives the raffle plug-in from target/classes through the Server, checking item prizes, the on
 * and off timer, stat, reload and help. start makes a new Server over the temporary folder and
 * enables the plug-in on the given config.yml. Each test then types console lines and ticks. Here
 * TIME is a count of ticks between raffles, and every reply and broadcast starts with TAG.
 */
package com.Velnevan.DailyRaffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFileTest {
	/**
	 * Id 264 is DIAMOND in Material, so winners get 3 DIAMOND.
	 */
	private static final String CONFIG = "TIME: 100\nITEMS: '264 3'\nMIN_PLAYER_NEEDED: 2\n";
	private static final String TAG = "§d[§bDaily§6Raffle§d]";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;

	/** Starts the stand-in server with the plug-in, on this config.yml unless it is null. */
	private File start(String config) throws Exception {
		server = new Server(folder.getRoot());
		return server.load(new File("target/classes"), config).getDataFolder();
	}

	private long winners() {
		return server.output.stream().filter(line -> line.startsWith("[Broadcast]")).count();
	}

	private boolean printed(String line) {
		return server.output.contains(line);
	}

	@Test
	public void enableWritesConfigAndSchedulesTheRaffle() throws Exception {
		File data = start(null);
		assertTrue(new File(data, "config.yml").exists());
		server.type("join Steve");
		server.tick(1);
		assertTrue(server.output.stream().anyMatch(line -> line.matches("\\[Broadcast\\] .*Steve.* winner of .*")));
	}

	@Test
	public void raffleEveryTimeTicksNeedsEnoughPlayersThenGivesAnItem() throws Exception {
		start(CONFIG);
		// The tick-1 raffle finds nobody online.
		server.tick(1);
		server.type("join Steve");
		// The tick-101 raffle sees only Steve, under the minimum of 2.
		server.tick(100);
		assertEquals(0, winners());
		server.type("join Alex");
		// Runs at ticks 201 through 1101 make 10 raffles, each paying 3 DIAMOND.
		server.tick(100 * 10);
		assertEquals(10, winners());
		assertEquals(10, server.output.stream().filter(line -> line.matches("\\[Item\\] (Alex|Steve) got 3 DIAMOND")).count());
		assertTrue(server.output.stream().anyMatch(line -> line.matches("\\[Broadcast\\] " + Pattern.quote(TAG) + " (Alex|Steve) §e has been the chosen as .*")));
		assertTrue(server.output.stream().anyMatch(line -> line.matches("\\[(Alex|Steve)\\] " + Pattern.quote(TAG) + " §eThe winnings have been added .*")));
	}

	@Test
	public void fullInventoryGetsNothing() throws Exception {
		start(CONFIG.replace("MIN_PLAYER_NEEDED: 2", "MIN_PLAYER_NEEDED: 1"));
		server.type("join Steve");
		for (int i = 0; i < 36; i++) {
			// Id 266 is GOLD_INGOT; 36 single ingots fill the inventory for this test.
			server.getOnlinePlayers()[0].getInventory().addItem(new ItemStack(266, 1));
		}
		server.tick(1);
		assertTrue(printed("[Steve] " + TAG + " §eYour inventory was full, so we couldn't give you the winnings, sorry :("));
	}

	@Test
	public void onRestartsTheTimerOffCancelsItAndStatSaysWhich() throws Exception {
		start(CONFIG.replace("MIN_PLAYER_NEEDED: 2", "MIN_PLAYER_NEEDED: 1"));
		server.type("join Steve");
		server.type("Steve /dr off");
		server.type("Steve /dr stat");
		assertEquals(List.of("[Steve] " + TAG + " §e Turned: OFF", "[Steve] " + TAG + " §e I'm currently: OFF"),
				server.output.subList(server.output.size() - 2, server.output.size()));
		// No winner over 500 ticks shows off cancelled the timer started at enable.
		server.tick(500);
		assertEquals(0, winners());
		server.type("Steve /dr on");
		// The second on must not add a second timer.
		server.type("Steve /dr on");
		server.type("Steve /dr stat");
		assertTrue(printed("[Steve] " + TAG + " §e I'm currently: ON"));
		server.tick(100);
		assertEquals(1, winners());
		server.tick(1);
		// One winner by tick 600 and a second on 601 mean runs on 501 and 601. On thus starts one
		// timer that fires on the next tick, then every 100; two timers would have paid twice at
		// 501.
		assertEquals(2, winners());
		// The console can switch the timer without being a player.
		server.type("dr off");
		server.type("dr stat");
		assertTrue(printed("[CONSOLE] " + TAG + " §e I'm currently: OFF"));
		server.tick(500);
		assertEquals(2, winners());
		server.type("dr on");
		assertTrue(printed("[CONSOLE] " + TAG + " §e Turned: ON"));
	}

	@Test
	public void reloadReadsTheConfigAgainAndManRaffle() throws Exception {
		File data = start(CONFIG);
		server.type("join Steve");
		// The new prize is 7 of id 266, which the manRaffle check shows as GOLD_INGOT.
		Files.writeString(new File(data, "config.yml").toPath(), CONFIG.replace("264 3", "266 7"));
		server.type("Steve /dr reload");
		assertTrue(printed("[INFO] [DailyRaffle] RaffleDev's DailyRaffle has been disabled!"));
		server.output.clear();
		server.type("Steve /dr manRaffle");
		// subList(1, …) skips the first line that manRaffle prints; only Steve is online, below
		// the minimum of 2, yet he still gets the reloaded prize.
		assertEquals(List.of("[Item] Steve got 7 GOLD_INGOT", "[Steve] " + TAG + " §eThe winnings have been added to your inventory! Congratz!"),
				server.output.subList(1, server.output.size()));
	}

	@Test
	public void helpForHelpAndNoSubcommand() throws Exception {
		start(CONFIG);
		server.type("join Steve");
		for (String command : List.of("Steve /dr help", "Steve /dr")) {
			server.output.clear();
			server.type(command);
			// Both forms print the same 10-line help.
			assertEquals(10, server.output.size());
			assertEquals("[Steve] §6--------------------DailyRaffleV1.2----------------", server.output.get(0));
		}
	}
}
