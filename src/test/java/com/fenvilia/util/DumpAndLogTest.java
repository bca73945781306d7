/*
 * Checks that BinaryUtil.saveHex writes the parsed bytes of a hex dump to one .bin file in
 * external storage, and that LogService.printlnChunked splits a long message across log entries
 * and returns how many characters it wrote.
 */
package com.fenvilia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DumpAndLogTest {

	@Test
	public void hexDumpIsSavedAsBytes() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		// listFiles returns null for a directory that does not exist, so the directory is created
		// before the save and the listing.
		dir.mkdirs();
		BinaryUtil.saveHex("08 43 52 ff");
		File[] files = dir.listFiles((d, name) -> name.endsWith(".bin"));
		assertEquals(1, files.length);
		assertArrayEquals(new byte[] {8, 0x43, 0x52, (byte) 0xff}, Files.readAllBytes(files[0].toPath()));
	}

	@Test
	public void longMessageIsLoggedInChunks() {
		String msg = new String(new char[9000]).replace('\0', 'x');
		// With chunks of at most 4048 characters, 9000 characters give three entries: 4048 + 4048
		// + 904.
		assertEquals(9000, LogService.printlnChunked(Log.INFO, "chunks", msg));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("chunks");
		assertEquals(3, logs.size());
		assertEquals(4048, logs.get(0).msg.length());
		assertEquals(4048, logs.get(1).msg.length());
		assertEquals(904, logs.get(2).msg.length());
	}
}
