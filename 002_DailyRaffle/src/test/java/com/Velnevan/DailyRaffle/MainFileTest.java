/*
 * Drives the raffle plug-in from target/classes, whose raffles give only configured items, through
 * the Server and checks its messages, broadcasts and winners log. start builds a new Server over
 * the temporary folder and enables the plug-in on the given config.yml. The test then types
 * console lines and advances ticks, 1200 per minute of TIME. Each subcommand needs a permission
 * that the console holds and a plain player lacks, and stat reports whether the timer is running.
 */
package com.Velnevan.DailyRaffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFileTest {
	/**
	 * NAME already uses §, and id 35 is WOOL in Material, so winners get 16 WOOL:14.
	 */
	private static final String CONFIG = "NAME: '§aWin'\nTIME: 1\nITEMS: '35:14 16'\nMIN_PLAYER_NEEDED: 2\n";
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

	/** Starts on CONFIG with Steve online as op. */
	private File startWithOp() throws Exception {
		// MIN_PLAYER_NEEDED stays 2 here, so timer raffles need a second player such as Alex.
		File data = start(CONFIG);
		server.type("join Steve");
		server.type("op Steve");
		return data;
	}

	@Test
	public void enableWritesConfigAndLogAndSchedulesTheRaffle() throws Exception {
		File data = start(null);
		assertTrue(new File(data, "config.yml").exists());
		assertTrue(new File(data, "winners.log").exists());
		server.type("join Steve");
		server.tick(1);
		assertTrue(server.output.stream().anyMatch(line -> line.matches("\\[Broadcast\\] .*Steve.* winner of .*")));
	}

	@Test
	public void raffleNeedsEnoughPlayersThenGivesAnItemFromEitherIndexAndLogsIt() throws Exception {
		File data = start(CONFIG);
		// The tick-1 raffle finds nobody online.
		server.tick(1);
		server.type("join Steve");
		server.tick(1200);
		// The tick-1201 raffle sees only Steve, under the minimum of 2.
		assertEquals(0, winners());
		server.type("join Alex");
		// Runs at ticks 2401 through 25201 make 20 raffles, each paying the wool.
		server.tick(1200 * 20);
		assertEquals(20, winners());
		assertEquals(20, server.output.stream().filter(line -> line.matches("\\[Item\\] (Alex|Steve) got 16 WOOL:14")).count());
		assertTrue(server.output.stream().anyMatch(line -> line.matches("\\[Broadcast\\] §aWin (Alex|Steve) §e has been the chosen as the winner of something -- .*")));
		assertTrue(server.output.stream().anyMatch(line -> line.matches("\\[(Alex|Steve)\\] §aWin §eThe winnings have been added to your inventory! Congratz!")));
		List<String> log = Files.readAllLines(new File(data, "winners.log").toPath());
		assertEquals(20, log.size());
		// Each log line holds winner, material, amount, then a date and time.
		assertTrue(log.stream().allMatch(line -> line.matches("(Alex|Steve) WOOL 16 \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d")));
	}

	@Test
	public void fullInventoryGetsNothingAndIsLogged() throws Exception {
		File data = start(CONFIG.replace("MIN_PLAYER_NEEDED: 2", "MIN_PLAYER_NEEDED: 1"));
		server.type("join Steve");
		for (int i = 0; i < 36; i++) {
			server.getOnlinePlayers()[0].getInventory().addItem(new ItemStack(264, 1));
		}
		server.tick(1);
		// With no room, the winner gets this message and the log an INV_FULL entry in place of the
		// item.
		assertTrue(printed("[Steve] §aWin §eYour inventory was full, so we couldn't give you the winnings, sorry :("));
		assertTrue(Files.readString(new File(data, "winners.log").toPath()).startsWith("Steve INV_FULL "));
	}

	@Test
	public void onReplacesTheTimerOffCancelsItAndStatSaysWhich() throws Exception {
		startWithOp();
		server.type("join Alex");
		server.type("Steve /dr on");
		server.type("Steve /dr off");
		server.type("Steve /dr stat");
		// On then off leaves the timer stopped; stat reports that state with the minimum and the
		// period.
		assertEquals(List.of("[Steve] §aWin§e Turned: OFF", "[Steve] §aWin§e I'm currently: OFF", "[Steve] §aWin §eMin players needed: 2.",
				"[Steve] §aWin §eTime between raffles: 1 minute(s)."), server.output.subList(server.output.size() - 4, server.output.size()));
		server.tick(5000);
		assertEquals(0, winners());
		server.type("Steve /dr on");
		server.type("Steve /dr stat");
		assertTrue(printed("[Steve] §aWin§e I'm currently: ON"));
		server.tick(1);
		// The timer that on starts fires on the next tick and then every 1200.
		assertEquals(1, winners());
		server.tick(1200);
		assertEquals(2, winners());
	}

	@Test
	public void reloadReadsTheConfigAgainAndLeavesOneTimer() throws Exception {
		File data = startWithOp();
		server.type("join Alex");
		Files.writeString(new File(data, "config.yml").toPath(), CONFIG.replace("TIME: 1", "TIME: 2"));
		server.type("Steve /dr reload");
		// Reload passes through the plug-in's disable, whose log message reaches output by the
		// root handler the Server installs.
		assertTrue(printed("[INFO] [DailyRaffle] RaffleAuthor's DailyRaffle has been disabled!"));
		server.tick(2400);
		assertEquals(1, winners());
		server.tick(1);
		// One winner by tick 2400 and a second on 2401 fit one timer on tick 1, then every 2400
		// ticks; the enable timer would have paid at 1201.
		assertEquals(2, winners());
	}

	@Test
	public void manRaffleNeedsOnePlayerAndLeavesTheTimer() throws Exception {
		startWithOp();
		// Only Steve is online, below the minimum of 2, yet manRaffle gives the item.
		server.type("Steve /dr manRaffle");
		assertTrue(printed("[Item] Steve got 16 WOOL:14"));
		server.type("join Alex");
		server.tick(1);
		// With Alex online, the enable timer's tick-1 raffle pays too, making two winners.
		assertEquals(2, winners());
		server.tick(1199);
		// The timer's next run, at tick 1201, is not yet reached, so manRaffle left its schedule
		// alone.
		assertEquals(2, winners());
	}

	@Test
	public void helpForHelpNoOrUnknownSubcommand() throws Exception {
		startWithOp();
		// An unknown subcommand gets the same 10-line help.
		for (String command : List.of("Steve /dr help", "Steve /dr", "Steve /dr what")) {
			server.output.clear();
			server.type(command);
			assertEquals(10, server.output.size());
			assertEquals("[Steve] §6--------------------DailyRaffleV1.7----------------", server.output.get(0));
		}
	}

	@Test
	public void everySubcommandNeedsPermissionWhichTheConsoleHas() throws Exception {
		start(CONFIG);
		server.type("join Steve");
		server.type("Steve /dr stat");
		assertTrue(printed("[Steve] §aWin §eNo permission"));
		// The console passes every permission check, since its hasPermission always returns true.
		server.type("dr stat");
		assertTrue(printed("[CONSOLE] §aWin§e I'm currently: ON"));
		server.type("dr off");
		server.tick(5000);
		// Both before and after off, only Steve is online, below the minimum of 2.
		assertEquals(0, winners());
	}
}
