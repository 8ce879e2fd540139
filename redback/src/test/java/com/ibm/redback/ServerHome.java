package com.ibm.redback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

/** A temporary server home (tomcat.home) holding a fresh copy of the shipped redback.properties, and the gateway's folder. */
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

	/** RgwJni hands the working folder (user.dir) to the gateway, which reads jrgw.conf there. */
	public static <T> T inFolder(Path dir, Callable<T> call) throws Exception {
		String cwd = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		try {
			return call.call();
		} finally {
			System.setProperty("user.dir", cwd);
		}
	}
}
