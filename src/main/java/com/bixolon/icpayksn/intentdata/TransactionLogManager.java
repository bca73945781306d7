package com.bixolon.icpayksn.intentdata;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bixolon.icpayksn.logging.AppConstants;
import com.bixolon.icpayksn.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The payment log: one row per transaction in the TransactionLog table of the app's database,
 * filled column by column as the payment goes on. A row starts with its first value; writing the
 * transaction type of a row that already has one starts the next row.
 */
public class TransactionLogManager {

    public static final String TABLE_NAME = "TransactionLog";
    public static final String COLUMN_DATE = "Date";
    public static final String COLUMN_TRANSACTION_TYPE = "TransactionType";
    public static final String COLUMN_AMOUNT = "Amount";
    public static final String COLUMN_INSTRUMMENT_PLAN = "InstrummentPlan";
    public static final String COLUMN_DSC_RESULT = "DscResult";
    public static final String COLUMN_SECOND_GEN_RESULT = "SecondGenResult";
    public static final String COLUMN_JSON_RESULT = "JsonResult";
    public static final String COLUMN_OS_VERSION = "OsVersion";
    public static final String COLUMN_RSP_DSC = "RspDsc";
    public static final String COLUMN_RSP_POS = "RspPos";

    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATE + " TEXT, " + COLUMN_TRANSACTION_TYPE + " TEXT, " + COLUMN_AMOUNT + " TEXT, "
            + COLUMN_INSTRUMMENT_PLAN + " TEXT, " + COLUMN_DSC_RESULT + " TEXT, " + COLUMN_SECOND_GEN_RESULT + " TEXT, "
            + COLUMN_JSON_RESULT + " TEXT, " + COLUMN_OS_VERSION + " TEXT, " + COLUMN_RSP_DSC + " TEXT, "
            + COLUMN_RSP_POS + " TEXT);";

    /** Rows are kept for as many days as the integrity history. */
    private static final int KEEP_DAYS = 5;

    /** The report server and its folder: setting report.ftp, ftp://user:password@host:port/folder. */
    private static final String REPORT_SERVER = "ftp://anonymous@127.0.0.1/report";

    /** The server folder the last report upload went to; null until an upload succeeds. */
    public static String uploadedLogPath = null;

    private static final String logTag = "TransactionLog";
    private final SQLiteDatabase database;
    private long rowId = -1;
    private boolean typed = false;

    public TransactionLogManager(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Removes the rows written before midnight KEEP_DAYS days ago.
     */
    @SuppressLint("SimpleDateFormat")
    public synchronized void autoRemoveOldLogs() {
        if (database == null)
            return;
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.DATE, -KEEP_DAYS);
        String cutoff = new SimpleDateFormat("yyyy-MM-dd").format(limit.getTime());
        try {
            database.delete(TABLE_NAME, COLUMN_DATE + " < ?", new String[]{cutoff});
        } catch (SQLiteException e) {
            Logger.error(logTag, "autoRemoveOldLogs : " + e.toString());
        }
    }

    /**
     * Writes one value of the current transaction.
     */
    @SuppressLint("SimpleDateFormat")
    public synchronized void updateColumn(String column, String value) {
        if (database == null)
            return;
        try {
            boolean type = COLUMN_TRANSACTION_TYPE.equals(column);
            if (rowId < 0 || (type && typed)) {
                ContentValues row = new ContentValues();
                row.put(COLUMN_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                rowId = database.insertOrThrow(TABLE_NAME, null, row);
                typed = false;
            }
            typed |= type;
            ContentValues values = new ContentValues();
            values.put(column, value);
            database.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(rowId)});
        } catch (SQLiteException e) {
            Logger.error(logTag, "updateColumn : " + e.toString());
        }
    }

    /**
     * Sends the log files (the .log files of the log folder and the files of its LOG and TRLOG
     * folders) to a new folder, named by the time, of the report server; blocks.
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean uploadLogsToFtp() {
        FTPClient ftp = new FTPClient();
        try {
            URI server = new URI(System.getProperty("report.ftp", REPORT_SERVER));
            String[] account = (server.getUserInfo() == null ? "anonymous" : server.getUserInfo()).split(":", 2);
            ftp.connect(server.getHost(), server.getPort() < 0 ? FTP.DEFAULT_PORT : server.getPort());
            if (!ftp.login(account[0], account.length > 1 ? account[1] : ""))
                return false;
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            String folder = server.getPath() + "/" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            for (String sub : new String[]{"", "/LOG", "/TRLOG"}) {
                File[] files = new File(AppConstants.LOG_DIR + sub).listFiles();
                if (files == null)
                    continue;
                String path = "";
                for (String part : (folder + sub).split("/"))
                    if (!part.isEmpty())
                        ftp.makeDirectory(path += (path.isEmpty() ? "" : "/") + part);
                for (File file : files) {
                    if (!file.isFile() || (sub.isEmpty() && !file.getName().endsWith(".log")))
                        continue;
                    InputStream in = new FileInputStream(file);
                    boolean stored = ftp.storeFile(path + "/" + file.getName(), in);
                    in.close();
                    if (!stored)
                        return false;
                }
            }
            ftp.logout();
            uploadedLogPath = folder;
            return true;
        } catch (IOException | URISyntaxException e) {
            Logger.error(logTag, "uploadLogsToFtp : " + e.toString());
            return false;
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException e) {
                Logger.error(logTag, "uploadLogsToFtp : " + e.toString());
            }
        }
    }
}
