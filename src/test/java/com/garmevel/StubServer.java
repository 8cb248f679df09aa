package com.garmevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in server stubs/DandelionServer.java on the port that dandelion_host names,
 * serving a fresh folder, as README says to start it. As a class rule it runs for a test class.
 */
public final class StubServer extends ExternalResource {
	public static File folder;
	private static Process process;

	public static void start() throws Exception {
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), "UTF-8");
		Matcher port = Pattern.compile("\"dandelion_host\">http://localhost:(\\d+)<").matcher(strings);
		port.find();
		folder = Files.createTempDirectory("dandelion-stub").toFile();
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DandelionServer.java",
				port.group(1), folder.getPath()).redirectErrorStream(true).start();
		// "listening on <port>"
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
	}

	public static void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}

	@Override
	protected void before() throws Throwable {
		start();
	}

	@Override
	protected void after() {
		try {
			stop();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
