/*
 * Drives the raffle plug-in from the target/version2 folder, whose config names console commands
 * and a broadcast message, and checks what it prints and logs. start builds a fresh Server over
 * the temporary folder and enables the plug-in on the given config.yml; the test then types
 * console lines and ticks time. Commands that plugin.yml doesn't declare, such as give and eco,
 * are printed as [Command] lines rather than run. Counting those lines therefore counts raffle
 * payouts.
 */
package com.Velnevan.DailyRaffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Version2Test {
	/**
	 * As the raffle test's checks show, - separates the choices in COMMANDS, %p becomes the
	 * winner's name and %<264,266>% takes one of the listed values.
	 */
	private static final String CONFIG = "COMMANDS: 'give %p %<264,266>% 1-eco give %p 5'\nMESSAGE: '&6%p&ewins!'\nTIME: 1\nMIN_PLAYER_NEEDED: 2\n";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;

	/** Starts the stand-in server with the plug-in, on this config.yml unless it is null. */
	private File start(String config) throws Exception {
		server = new Server(folder.getRoot());
		return server.load(new File("target/version2"), config).getDataFolder();
	}

	/**
	 * Each raffle that pays runs exactly one command, so this counts payouts.
	 */
	private long commands() {
		return server.output.stream().filter(line -> line.startsWith("[Command]")).count();
	}

	private boolean printed(String line) {
		return server.output.contains(line);
	}

	/** Starts on CONFIG with MIN_PLAYER_NEEDED 1 and Steve online as op. */
	private File startWithOp() throws Exception {
		File data = start(CONFIG.replace("MIN_PLAYER_NEEDED: 2", "MIN_PLAYER_NEEDED: 1"));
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
		assertTrue(printed("[Broadcast] §6Steve §ehas won the Daily Raffle!"));
	}

	@Test
	public void raffleNeedsEnoughPlayersThenRunsOneCommandForTheWinnerAndLogsIt() throws Exception {
		File data = start(CONFIG);
		server.type("join Steve");
		server.tick(1);
		// With one player under MIN_PLAYER_NEEDED 2, the tick-1 raffle runs no command.
		assertEquals(0, commands());
		server.type("join Alex");
		// Raffles run at ticks 1201 through 48001, 40 in all, enough for each of the three random
		// forms to appear.
		server.tick(1200 * 40);
		for (String command : List.of("give \\w+ 264 1", "give \\w+ 266 1", "eco give \\w+ 5")) {
			assertTrue(command, server.output.stream().anyMatch(line -> line.matches("\\[Command\\] " + command)));
		}
		assertTrue(printed("[Broadcast] §6Alex §ewins!"));
		List<String> log = Files.readAllLines(new File(data, "winners.log").toPath());
		assertEquals(40, log.size());
		// The backreference makes each logged command name the same player as the winner before
		// the colon.
		assertTrue(log.stream().allMatch(line -> line.matches("(\\w+) : (give \\1 26[46] 1|eco give \\1 5)")));
	}

	@Test
	public void offStopsOnlyTheScheduledRaffle() throws Exception {
		startWithOp();
		server.type("Steve /dr off");
		assertTrue(printed("[Steve] §e Turned: OFF"));
		server.tick(1200 * 3);
		// Off must stop the timer started at enable, whose runs at 1, 1201 and 2401 would each
		// pay.
		assertEquals(0, commands());
		server.type("Steve /dr manraffle");
		// manraffle still pays while the timer is off.
		assertEquals(1, commands());
		server.type("Steve /dr on");
		assertTrue(printed("[Steve] §e Turned: ON"));
		server.tick(1200);
		// The timer that on restarts pays once within the next 1200 ticks.
		assertEquals(2, commands());
	}

	@Test
	public void toggledOutPlayersDoNotWinAndStatSaysSo() throws Exception {
		startWithOp();
		server.type("join Alex");
		server.type("join Bob");
		server.type("Steve /dr toggle");
		assertTrue(printed("[Steve]  §eExempt from DailyRaffle: true"));
		for (int i = 0; i < 10; i++) {
			server.type("Steve /dr manraffle");
		}
		// Steve is both op and exempt: he can still run manraffle, but none of the ten payouts or
		// broadcasts name him.
		assertEquals(10, commands());
		assertFalse(server.output.stream().anyMatch(line -> line.matches("\\[(Broadcast|Command)\\].*Steve.*")));
		server.type("Steve /dr stat");
		assertEquals(List.of("[Steve] §eAutomatic Raffle Enabled: true", "[Steve] §eMin players needed: 1.",
				"[Steve] §eTime between raffles: 1 minute(s).", "[Steve] §eExempt from DailyRaffle: true"),
				server.output.subList(server.output.size() - 4, server.output.size()));
		server.type("Steve /dr toggle");
		assertTrue(printed("[Steve]  §eExempt from DailyRaffle: false"));
	}

	@Test
	public void reloadAppliesTheEditedConfigAtOnceAndLeavesOneTimer() throws Exception {
		File data = startWithOp();
		Files.writeString(new File(data, "config.yml").toPath(), "COMMANDS: 'say %p'\nMESSAGE: '%p'\nTIME: 2\nMIN_PLAYER_NEEDED: 1\n");
		server.type("Steve /dr reload");
		assertTrue(printed("[Steve] §eReloaded DailyRaffle"));
		server.tick(2400);
		// Only one command, in the new text, means the enable timer with the old commands and
		// period was cancelled.
		assertEquals(List.of("[Command] say Steve"), server.output.stream().filter(line -> line.startsWith("[Command]")).toList());
		server.tick(1);
		// A second run on tick 2401 fits one new timer that fires on tick 1 and then every 2400
		// ticks.
		assertEquals(2, commands());
	}

	@Test
	public void helpAndRefusals() throws Exception {
		start(CONFIG);
		server.type("join Steve");
		server.type("Steve /dr");
		assertTrue(printed("[Steve] §6--------------------DailyRaffleV2.0----------------"));
		server.type("Steve /dr on");
		// A non-op is refused, and the false result makes the Server add the usage line from
		// plugin.yml.
		assertTrue(printed("[Steve] No permission!"));
		assertTrue(printed("[Steve] /dr [on|off|stat|reload|manraffle|toggle|help]"));
		// A per-sender false overrides the default plugin.yml gives this node.
		server.getOnlinePlayers()[0].permissions.put("DailyRaffle.toggle", false);
		server.type("Steve /dr toggle");
		assertTrue(printed("[Steve]  §eSorry but you don't have permission to exempt yourself. "));
		server.type("dr help");
		assertTrue(printed("[CONSOLE] You must be a player to use DailyRaffle!"));
		server.output.clear();
		server.type("op Steve");
		server.type("Steve /dr help");
		// The count includes "Steve is now op", so help prints 11 lines.
		assertEquals(12, server.output.size());
	}
}
