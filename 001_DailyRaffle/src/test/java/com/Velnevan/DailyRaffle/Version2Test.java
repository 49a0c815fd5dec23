package com.Velnevan.DailyRaffle;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Version2Test {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;

	/** Starts the stand-in server with the plug-in, on this config.yml unless it is null. */
	private File start(String config) throws Exception {
		server = new Server(folder.getRoot());
		return server.load(new File("target/version2"), config).getDataFolder();
	}

	@Test
	public void enableWritesConfigAndLogAndSchedulesTheRaffle() throws Exception {
		File data = start(null);
		assertTrue(new File(data, "config.yml").exists());
		assertTrue(new File(data, "winners.log").exists());
		server.type("join Steve");
		server.tick(1);
		assertTrue(server.output.contains("[Broadcast] §6Steve §ehas won the Daily Raffle!"));
	}
}
