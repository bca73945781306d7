package com.bixolon.icpayksn.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bixolon.icpayksn.intentdata.TransactionLogManager;

/**
 * The one database of the payment app (ReceiptPrinterManager.database): the integrity history,
 * the restricted package names, the shop info and the transaction log.
 */
public class IcpayDatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	public IcpayDatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IntegrityHistory (id INTEGER PRIMARY KEY AUTOINCREMENT, Date TEXT, Value TEXT);");
		db.execSQL("create table PACKAGE_NAME (id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Memo TEXT);");
		db.execSQL("create table ShopInfo (Tid TEXT, BusinessNo TEXT, BusinessName TEXT, TidName TEXT, "
				+ "TidAddress TEXT, TelNumber TEXT, Sign TEXT);");
		db.execSQL(TransactionLogManager.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
