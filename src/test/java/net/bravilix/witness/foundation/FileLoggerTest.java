/*
 * Starts FileLogger at WARN level and checks that a warn line reaches the log file while an
 * earlier info line does not. logged() reads the whole file as UTF-8 and returns an empty string
 * while the file is missing, so the poll can begin before the first write.
 */
package net.bravilix.witness.foundation;

import static org.junit.Assert.assertFalse;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.LogLevel;

import net.bravilix.witness.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The file log keeps the lines at or above the level it was started with. */
@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

	@After
	public void tearDown() {
		// Resets the level after each test, so the WARN level set here does not carry into other
		// tests.
		FileLogger.setLevel(-1);
	}

	static String logged() {
		try {
			File file = new File(FileLogger.getLogPath());
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void writesTheLinesAtItsLevel() {
		FileLogger.init(LogLevel.WARN.value, 51200, null);
		// The old file is deleted after init, so lines from an earlier run cannot satisfy the
		// checks.
		new File(FileLogger.getLogPath()).delete();
		FileLogger.info("start", "quiet line");
		FileLogger.warn("start", "loud line");
		// Writes reach the file asynchronously. The info line was logged first, so once the warn
		// line appears the info line's absence can be checked.
		TestSupport.waitFor(() -> logged().contains("start loud line"));
		assertFalse(logged().contains("quiet line"));
	}
}
