package com.drabeza.playkids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start: launches it and plays a file of Unity's calls, one a line (-Dcalls=file; the
 * example beside this class by default). Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void start() throws Exception {
		// The default path is relative, so it only resolves when the test runs from the module
		// root.
		String calls = System.getProperty("calls", "src/test/java/com/drabeza/playkids/calls.txt");
		// There is no installed() call, so the launch runs as a first launch.
		AppStart.freshProcess();
		AppStart app = AppStart.launch();
		for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
			// Lines are trimmed first, so blank lines and indented # lines are skipped too.
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				app.call(line);
			}
		}
	}
}
