/*
 * Drives the raffle plug-in loaded from target/classes through the Server's console and scheduler,
 * then checks printed lines, data files and the winners log. Each test calls start, which builds a
 * fresh Server over the temporary folder and enables the plug-in. The test then feeds console
 * lines to type and advances time with tick, where 1200 ticks make the one minute that TIME: 1
 * sets. prizes counts broadcast lines, one per winner, and printed looks for an exact line
 * anywhere in output.
 */
package com.Velnevan.DailyRaffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
	 * The plug-in turns & into §, so NAME shows as §aWin; id 35 is WOOL in Material, giving the 16
	 * WOOL:14 prize the tests expect.
	 */
	private static final String CONFIG = "NAME: '&aWin'\nTIME: 1\nITEMS: '35:14 16'\nMIN_PLAYER_NEEDED: 2\n";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;

	/** Starts the stand-in server with the plug-in, on this config.yml unless it is null. */
	private File start(String config) throws Exception {
		// The constructor points Bukkit at this new Server, so the plug-in's static calls reach
		// the one this test drives.
		server = new Server(folder.getRoot());
		return server.load(new File("target/classes"), config).getDataFolder();
	}

	private long prizes() {
		return server.output.stream().filter(line -> line.startsWith("[Broadcast]")).count();
	}

	private boolean printed(String line) {
		return server.output.contains(line);
	}

	/** Starts on CONFIG with MIN_PLAYER_NEEDED 1 and Steve online as op. */
	private void startWithOp() throws Exception {
		// A minimum of 1 lets Steve alone win the timer raffles.
		start(CONFIG.replace("MIN_PLAYER_NEEDED: 2", "MIN_PLAYER_NEEDED: 1"));
		server.type("join Steve");
		server.type("op Steve");
	}

	@Test
	public void enableWritesConfigAndLogAndSchedulesTheRaffle() throws Exception {
		File data = start(null);
		assertTrue(new File(data, "config.yml").exists());
		assertTrue(new File(data, "winners.log").exists());
		server.type("join Steve");
		server.tick(1);
		// The first timer raffle runs on tick 1 with only Steve online, so the default config
		// written at enable must accept one player.
		assertTrue(server.output.stream().anyMatch(line -> line.matches("\\[Broadcast\\] .*Steve.* winner of .*")));
	}

	@Test
	public void missingOrEmptyNameFallsBackToTheDefault() throws Exception {
		// The empty string leaves NAME out of config.yml; each pass restarts the plug-in on the
		// same folder.
		for (String name : List.of("", "NAME: ''\n")) {
			start(name + "TIME: 1\nITEMS: '264 1'\nMIN_PLAYER_NEEDED: 1\n");
			server.type("join Steve");
			server.type("Steve /dr toggle");
			assertTrue(printed("[Steve] §d[§bDaily§6Raffle§d] §eExempt from DailyRaffle: true"));
		}
	}

	@Test
	public void raffleNeedsEnoughPlayersThenGivesTheItemOrFiveDollarsAndLogsIt() throws Exception {
		File data = start(CONFIG);
		server.type("join Steve");
		server.tick(1);
		// The tick-1 raffle finds Steve alone, under MIN_PLAYER_NEEDED 2, so nobody wins.
		assertEquals(0, prizes());
		server.type("join Alex");
		// The clock ends at tick 36001, so the 1200-tick timer runs at 1201, 2401, … 36001: 30
		// raffles, each with two players.
		server.tick(1200 * 30);
		assertEquals(30, prizes());
		long items = server.output.stream().filter(line -> line.matches("\\[Item\\] (Alex|Steve) got 16 WOOL:14")).count();
		long cash = server.output.stream().filter(line -> line.matches("\\[Command\\] eco give (Alex|Steve) 5")).count();
		assertTrue(items > 0 && cash > 0);
		// Each win pays once, either the wool or an eco command for $5, and the random draws must
		// include both kinds.
		assertEquals(30, items + cash);
		assertTrue(server.output.stream().anyMatch(line -> line.matches("\\[Broadcast\\] §aWin (Alex|Steve) §e has been chosen as the winner of 16 wools -- .*")));
		List<String> log = Files.readAllLines(new File(data, "winners.log").toPath());
		assertEquals(30, log.size());
		// Each log line holds the winner, the prize as material and amount or $5, then a date and
		// time.
		assertTrue(log.stream().allMatch(line -> line.matches("(Alex|Steve) (WOOL 16|\\$5) \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d")));
	}

	@Test
	public void fullInventoryGetsFiveDollars() throws Exception {
		start(CONFIG.replace("MIN_PLAYER_NEEDED: 2", "MIN_PLAYER_NEEDED: 1"));
		server.type("join Steve");
		for (int i = 0; i < 36; i++) {
			server.getOnlinePlayers()[0].getInventory().addItem(new ItemStack(264, 1));
		}
		// Raffles run at ticks 1, 1201, … 22801, 20 in all, and the 36 diamonds added above must
		// push every one to the $5 command.
		server.tick(1 + 1200 * 19);
		assertEquals(20, server.output.stream().filter(line -> line.equals("[Command] eco give Steve 5")).count());
		assertTrue(printed("[Broadcast] §aWin Steve§e has been chosen as the winner of $5 -- Daily Raffle Command Block"));
	}

	@Test
	public void toggledOutPlayersAreRedrawnUntilTheLastPickStands() throws Exception {
		start(CONFIG);
		server.type("join Alex");
		server.type("join Bob");
		server.type("join Steve");
		server.type("op Alex");
		// Steve is not op, so toggle must be open to players by default; Alex is made op for
		// manraffle.
		server.type("Steve /dr toggle");
		assertTrue(printed("[Steve] §aWin §eExempt from DailyRaffle: true"));
		for (int i = 0; i < 10; i++) {
			// No tick runs in this test, so every prize comes from manraffle, never the timer.
			server.type("Alex /dr manraffle");
		}
		assertEquals(10, prizes());
		// With Steve exempt, Alex and Bob still meet the minimum of 2, and none of the ten payouts
		// names Steve.
		assertFalse(server.output.stream().anyMatch(line -> line.contains("Steve") && line.matches("\\[(Broadcast|Command|Item)\\].*")));
		server.type("Alex /dr toggle");
		server.type("Bob /dr toggle");
		// All three are now exempt, yet one more prize is given.
		server.type("Alex /dr manraffle");
		assertEquals(11, prizes());
		server.type("Steve /dr toggle");
		assertTrue(printed("[Steve] §aWin §eExempt from DailyRaffle: false"));
	}

	@Test
	public void onReplacesTheTimerWithARaffleAtOnceAndOffCancelsIt() throws Exception {
		startWithOp();
		server.type("Steve /dr on");
		assertTrue(printed("[Steve] §aWin§e Turned: ON"));
		server.type("Steve /dr off");
		assertTrue(printed("[Steve] §aWin§e Turned: OFF"));
		// Zero prizes over ticks that include 1 and 1201 show that off also cancelled the timer
		// started at enable.
		server.tick(5000);
		assertEquals(0, prizes());
		server.type("Steve /dr on");
		// The timer that on starts fires on the next tick and then every 1200; one prize at a time
		// means no older timer survives.
		server.tick(1);
		assertEquals(1, prizes());
		server.tick(1200);
		assertEquals(2, prizes());
	}

	@Test
	public void statShowsTheSettings() throws Exception {
		start(CONFIG);
		server.type("join Steve");
		server.type("op Steve");
		server.type("Steve /dr stat");
		assertEquals(List.of("[Steve] §aWin §eAutomatic Raffle Enabled: true", "[Steve] §aWin §eMin players needed: 2.",
				"[Steve] §aWin §eTime between raffles: 1 minute(s).", "[Steve] §aWin §eExempt from DailyRaffle: false"),
				server.output.subList(server.output.size() - 4, server.output.size()));
	}

	@Test
	public void reloadAppliesTheEditedConfigAtOnceAndEmptiesTheExemptList() throws Exception {
		File data = start(CONFIG);
		server.type("join Steve");
		server.type("op Steve");
		server.type("Steve /dr toggle");
		Files.writeString(new File(data, "config.yml").toPath(), "NAME: '&bNew'\nTIME: 2\nITEMS: '264 1'\nMIN_PLAYER_NEEDED: 1\n");
		server.type("Steve /dr reload");
		assertTrue(printed("[Steve] §bNew §eReloaded DailyRaffle"));
		server.type("Steve /dr stat");
		assertTrue(printed("[Steve] §bNew §eMin players needed: 1."));
		assertTrue(printed("[Steve] §bNew §eExempt from DailyRaffle: false"));
		server.tick(2400);
		// One prize by tick 2400 and a second on 2401 fit one timer on tick 1, then every 2400
		// ticks (TIME 2); a surviving 1200-tick timer would have paid at 1201.
		assertEquals(1, prizes());
		server.tick(1);
		assertEquals(2, prizes());
	}

	@Test
	public void manraffleHoldsARaffleNowAndLeavesTheTimer() throws Exception {
		startWithOp();
		server.tick(1);
		server.type("Steve /dr manraffle");
		// The tick-1 timer gave the first prize and manraffle the second.
		assertEquals(2, prizes());
		server.tick(1199);
		assertEquals(2, prizes());
		server.tick(1);
		// The next timer run still lands on tick 1201, so manraffle did not reset the timer.
		assertEquals(3, prizes());
	}

	@Test
	public void helpAndRefusals() throws Exception {
		start(CONFIG);
		server.type("join Steve");
		server.type("Steve /dr");
		assertTrue(printed("[Steve] §6--------------------DailyRaffleV1.9----------------"));
		server.type("Steve /dr on");
		// When onCommand returns false, the Server prints the command's usage from plugin.yml.
		assertTrue(printed("[Steve] §aWin No permission!"));
		assertTrue(printed("[Steve] /dr [on|off|stat|reload|manraffle|toggle|help]"));
		// A per-sender entry overrides the default plugin.yml gives this node.
		server.getOnlinePlayers()[0].permissions.put("DailyRaffle.toggle", false);
		server.type("Steve /dr toggle");
		assertTrue(printed("[Steve] §aWin §eSorry but you don't have permission to exempt yourself. "));
		// With no name and slash in front, type sends this line as the console.
		server.type("dr help");
		assertTrue(printed("[CONSOLE] You must be a player to use DailyRaffle!"));
		server.output.clear();
		server.type("op Steve");
		server.type("Steve /dr help");
		// One of the 12 lines is "Steve is now op" from type, leaving 11 for help.
		assertEquals(12, server.output.size());
	}
}
