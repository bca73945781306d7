package com.bixolon.icpayksn;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Printer;
import standin.VanServer;

/**
 * The README's start (not one of the tests): runs the payment app under Robolectric with the
 * stand-in printer paired on the Bluetooth link, the stand-in payment server on loopback and,
 * unless -Dreport.ftp names one, a local report server (FTP) in start.dir/ftp.
 * -Drequest=FILE     a caller's request (JSON), handed to MainActivity as its launch Intent
 * -Dsteps="..."      what a person does, ';' between steps: "type ID TEXT", "click ID",
 *                    "choose N" (item N of the list in front), "sign ID" (a stroke drawn on
 *                    the view ID), "back", "wait MS"
 * Prints what the screen shows, the result handed back to the caller, and the receipt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void run() throws Exception {
		File dir = new File(System.getProperty("start.dir", "target/start"));
		dir.mkdirs();
		AppDriver.localSettings(dir);
		Printer.receiptFile().delete();
		VanServer van = new VanServer(null, new File(dir, "van-journal.txt"));
		van.start(VanServer.PORT);
		FtpServer ftp = System.getProperty("report.ftp") == null ? startFtp(new File(dir, "ftp")) : null;
		try {
			StandInRig.attachPrinter(StandInRig.MAC);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			String request = System.getProperty("request");
			if (request != null)
				intent.putExtra(MainActivity.EXTRA_REQUEST, new String(Files.readAllBytes(new File(request).toPath()), StandardCharsets.UTF_8));
			AppDriver app = new AppDriver().start(intent);
			if (request == null)
				app.chooseItem(0);
			for (String step : System.getProperty("steps", "").split(";")) {
				String[] word = step.trim().split(" ", 3);
				if (word[0].equals("type"))
					app.type(word[1], word.length > 2 ? word[2] : "");
				else if (word[0].equals("click"))
					app.click(word[1]);
				else if (word[0].equals("choose"))
					app.chooseItem(Integer.parseInt(word[1]));
				else if (word[0].equals("sign"))
					app.sign(word[1]);
				else if (word[0].equals("back"))
					app.back();
				else if (word[0].equals("wait"))
					app.settle(Long.parseLong(word[1]));
			}
			app.settle(1000);
			System.out.println("== messages\n" + String.join("\n", app.toasts));
			System.out.println("== screen\n" + app.screen());
			System.out.println("== result to the caller\n" + app.callerResult());
			File receipt = Printer.receiptFile();
			System.out.println("== receipt\n" + (receipt.exists() ? new String(Files.readAllBytes(receipt.toPath()), StandardCharsets.UTF_8) : ""));
		} finally {
			AppDriver.closePrinter();
			van.stop();
			if (ftp != null)
				ftp.stop();
		}
	}

	/** Starts an FTP server on 127.0.0.1 (a free port) serving home and points report.ftp at it. */
	public static FtpServer startFtp(File home) throws Exception {
		home.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("report");
		user.setPassword("report");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		System.setProperty("report.ftp", "ftp://report:report@127.0.0.1:" + factory.getListener("default").getPort() + "/report");
		return server;
	}
}
