/*
 * Runs the settings screen's report upload against a local FTP server that AppStart.startFtp
 * starts in the rig's folder. Each test checks the progress bar, the result text on screen and the
 * file that arrives. The three cases are an upload that finishes, a screen left before the upload
 * ends, and no server listening.
 */
package com.bixolon.icpayksn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bixolon.icpayksn.intentdata.TransactionLogManager;

import java.io.File;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Settings, send report: the logs go to the report server by FTP. */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

	@Rule
	public AppDriver.Rig rig = new AppDriver.Rig();

	private FtpServer ftp;

	@After
	public void tearDown() {
		if (ftp != null)
			ftp.stop();
		System.clearProperty("report.ftp");
	}

	private AppDriver settings() throws Exception {
		// Starts the app, picks the first list entry and opens settings.
		return new AppDriver().start(new Intent()).chooseItem(0).click("btnSettings");
	}

	@Test
	public void theLogsLandOnTheServerAndTheFolderIsShown() throws Exception {
		ftp = AppStart.startFtp(new File(rig.getRoot(), "ftp"));
		AppDriver app = settings();
		View progress = app.view("progressBar1");
		app.view("btnSendReport").performClick();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs main-looper tasks one at a time, for up to 5 s and only until the bar shows, so the
		// check sees the bar before the result hides it again.
		for (long end = System.currentTimeMillis() + 5000; progress.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; )
			if (!main.isIdle())
				main.runOneTask();
		assertEquals(View.VISIBLE, progress.getVisibility());

		assertTrue(app.screen(), app.until(() -> app.screen().contains("보고서 제출"), 5000));
		// The result text must name the /report/ folder and the uploaded path.
		assertTrue(app.screen(), app.screen().contains("보고서 제출 성공 /report/"));
		assertTrue(app.screen().contains(TransactionLogManager.uploadedLogPath));
		assertEquals(View.GONE, progress.getVisibility());
		// The server's files land under the ftp folder, so the uploaded log is that folder plus
		// uploadedLogPath.
		File sent = new File(rig.getRoot(), "ftp" + TransactionLogManager.uploadedLogPath + "/icpay_ksn.log");
		assertTrue(sent.length() > 0);
	}

	@Test
	public void settingsClosedBeforeTheUploadEndsShowsNoResultOnTheClosedScreen() throws Exception {
		ftp = AppStart.startFtp(new File(rig.getRoot(), "ftp"));
		AppDriver app = settings();
		View progress = app.view("progressBar1");
		app.view("btnSendReport").performClick();
		// Leaves settings right after the click, while the upload is still running.
		app.click("btnMenu");
		File report = new File(rig.getRoot(), "ftp/report");
		// The upload still finishes: the bar is hidden and a file reaches the report folder.
		assertTrue(app.until(() -> progress.getVisibility() == View.GONE && report.list() != null && report.list().length > 0, 5000));
		// No result dialog may be shown for the closed screen.
		assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
	}

	@Test
	public void withTheServerDownTheFailureIsShown() throws Exception {
		// Started and then stopped, so nothing listens on its port and the upload fails.
		AppStart.startFtp(new File(rig.getRoot(), "ftp")).stop();
		AppDriver app = settings().click("btnSendReport");
		assertTrue(app.screen(), app.until(() -> app.screen().contains("보고서 제출 실패 확인 후 다시 시도하세요."), 5000));
	}
}
