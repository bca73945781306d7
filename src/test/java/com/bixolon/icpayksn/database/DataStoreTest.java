/*
 * Opens the database through IcpayDatabaseHelper on Robolectric's application context, seeds rows
 * with plain SQL dated relative to now, and checks which rows TransactionLogManager and
 * ReceiptPrinterManager keep. Dates are written in local time as yyyy-MM-dd HH:mm:ss, so the
 * pruning in those classes sees each seeded row as old or recent.
 */
package com.bixolon.icpayksn.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bixolon.icpayksn.IntegrityItem;
import com.bixolon.icpayksn.intentdata.TransactionLogManager;
import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The app's one database: the payment log keeps one row per transaction and drops old rows; the
 * integrity history drops the rows older than five days (the checks it stores: SettingsJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String daysAgo(int days) {
		// A local calendar moved back by whole days: daysAgo(0) is now, and daysAgo(6) is six days
		// earlier at the same time of day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}

	@Test
	public void paymentLogKeepsOneRowPerTransactionAndDropsOldRows() {
		// The name passed is the database's name; the second test shows that ReceiptPrinterManager
		// reads the same database.
		SQLiteDatabase db = new IcpayDatabaseHelper(context, "IntegrityHistory").getWritableDatabase();
		// A six-day-old row that autoRemoveOldLogs must drop: the final count of 2 covers only the
		// rows written below.
		db.execSQL("insert into TransactionLog (Date, TransactionType) values (?, 'Credit')", new Object[]{daysAgo(6)});
		TransactionLogManager log = new TransactionLogManager(db);
		log.autoRemoveOldLogs();

		// The first three updates fill one row; setting TransactionType again starts the second
		// row, which then takes DscResult F.
		log.updateColumn(TransactionLogManager.COLUMN_JSON_RESULT, "SINGLENESS");
		log.updateColumn(TransactionLogManager.COLUMN_TRANSACTION_TYPE, "Cash");
		log.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "S");
		log.updateColumn(TransactionLogManager.COLUMN_TRANSACTION_TYPE, "CashCancel");
		log.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "F");

		// Ordered by id so the first row written comes first.
		Cursor rows = db.rawQuery("select JsonResult, TransactionType, DscResult from TransactionLog order by id", null);
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals("SINGLENESS", rows.getString(0));
		assertEquals("Cash", rows.getString(1));
		assertEquals("S", rows.getString(2));
		rows.moveToNext();
		assertEquals("CashCancel", rows.getString(1));
		assertEquals("F", rows.getString(2));
		rows.close();
		db.close();
	}

	@Test
	public void integrityHistoryDropsOldRows() {
		SQLiteDatabase db = new IcpayDatabaseHelper(context, "IntegrityHistory").getWritableDatabase();
		// ids 1..3, the old row in the middle: its list position (1) is another row's id
		db.execSQL("insert into IntegrityHistory values(NULL, ?, '정상')", new Object[]{daysAgo(1)});
		db.execSQL("insert into IntegrityHistory values(NULL, ?, '비정상')", new Object[]{daysAgo(9)});
		db.execSQL("insert into IntegrityHistory values(NULL, ?, '정상')", new Object[]{daysAgo(0)});
		// Closed so ReceiptPrinterManager opens the database itself and sees the committed rows.
		db.close();

		ReceiptPrinterManager printer = new ReceiptPrinterManager(context, null);
		// Only the rows from 1 and 0 days ago are kept, in id order.
		ArrayList<IntegrityItem> history = printer.selectHistory();
		assertEquals(2, history.size());
		// Only the yyyy-MM-dd part is compared, so the seconds between insert and check do not
		// matter.
		assertEquals(daysAgo(1).substring(0, 10), history.get(0).getDate().substring(0, 10));
		assertEquals(daysAgo(0).substring(0, 10), history.get(1).getDate().substring(0, 10));
		printer.database.close();
	}
}
