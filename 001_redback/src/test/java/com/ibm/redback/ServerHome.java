package com.ibm.redback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** A temporary server home (tomcat.home) holding a fresh copy of the shipped redback.properties. */
public class ServerHome {

	private static Path home;

	public static synchronized Path init() throws IOException {
		if (home == null) {
			home = Files.createTempDirectory("rbhome");
			Files.createDirectories(home.resolve("conf"));
			Files.createDirectories(home.resolve("logs"));
			System.setProperty("tomcat.home", home.toString());
		}
		Files.copy(Paths.get("server/conf/redback.properties"), conf(), StandardCopyOption.REPLACE_EXISTING);
		return home;
	}

	public static Path conf() {
		return home.resolve("conf").resolve("redback.properties");
	}

	public static Path log() {
		return home.resolve("logs").resolve("redback.log");
	}
}
