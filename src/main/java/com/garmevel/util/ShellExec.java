/*
 * Runs a command line through sh -c and returns its standard output as a list of lines.
 */
package com.garmevel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class ShellExec {

	public static List execCommand(String command) {
		Runtime runtime = Runtime.getRuntime();
		List list = new ArrayList();
		try {
			// Going through sh -c lets the string use shell syntax such as pipes; only stdout is
			// read.
			Process proc = runtime.exec(new String[] { "sh", "-c", command });
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()), 8 * 1024);
			String line = reader.readLine();
			while (line != null) {
				list.add(line);
				line = reader.readLine();
			}
			reader.close();
			proc.destroy();
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
