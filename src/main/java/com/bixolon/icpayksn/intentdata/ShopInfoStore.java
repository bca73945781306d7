/*
 * Keeps one shop record in the ShopInfo table of a SQLite database passed in by the caller, and
 * reads its fields back one at a time. saveShopInfo empties the table before it inserts, so the
 * table holds at most one row, and each load method reads the first row of a one-column select.
 * Each loader returns AppConstants.NOT_FOUND_TEXT when the database is null, the table is empty or
 * the query throws SQLiteException. Save and remove return false in those cases. Errors go to
 * Logger.error under one shared tag, and the class keeps no state besides the static table and
 * column names.
 */
package com.bixolon.icpayksn.intentdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bixolon.icpayksn.logging.AppConstants;
import com.bixolon.icpayksn.logging.Logger;

public class ShopInfoStore {

    /**
     * These names are joined into the SQL text each time a method runs, so changing one changes
     * every query built after that.
     */
    public static String tableName = "ShopInfo";
    public static String columnTid = "Tid";
    public static String columnBusinessNo = "BusinessNo";
    public static String columnBusinessName = "BusinessName";
    public static String columnTidName = "TidName";
    public static String columnTidAddress = "TidAddress";
    public static String columnTelNumber = "TelNumber";
    public static String columnSign = "Sign";
    /**
     * Tag used for every error this class logs.
     */
    private static String LOG_TAG = "ShopManager";

    public ShopInfoStore(){
    }


    /**
     * get TID Number from Shop Info Table
     * @param db
     * @return (success) : Tid String, (fail) : "Not Found"
     */
    public static String loadTid(SQLiteDatabase db) {
        if (db != null) {
            Cursor cursor = null;
            try {
                // Selects the column from every row, but only the first row is read. The delete in
                // saveShopInfo keeps this to a single row.
                cursor = db.rawQuery("select "+ columnTid +" from " + tableName +";", null);
                // An empty table gives a count of 0. The method then skips the read, and the
                // finally block closes the cursor before the return of NOT_FOUND_TEXT at the end.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // A column stored as SQL NULL comes back from getString as null, not as
                    // NOT_FOUND_TEXT, so callers may see either value.
                    return cursor.getString(0);
                }
            } catch (SQLiteException e) {
                Logger.error(LOG_TAG, "loadShopInfoTidNo : " + e.toString());
                return AppConstants.NOT_FOUND_TEXT;
            } finally {
                // Runs on every exit path, including the early returns in the try and catch
                // blocks, so the cursor is released exactly once.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return AppConstants.NOT_FOUND_TEXT;
        }
        // Reached only when the query succeeded but returned no rows.
        return AppConstants.NOT_FOUND_TEXT;
    }

    /** save Shop data
     * @param db
     * @param tid
     * @param businessNo
     * @param businessName
     * @param tidName
     * @param tidLocation
     * @param telNumber
     * @param digitalSign
     * @return (success) : TRUE, (fail) : FALSE
     */
    public static boolean saveShopInfo(SQLiteDatabase db, String tid, String businessNo, String businessName, String tidName,
                                       String tidLocation, String telNumber, boolean digitalSign) {
        if (db != null){
            try {
                String isDigitalSign;
                // The flag is stored as the text "TRUE" or "FALSE", and loadDigitalSign hands that
                // text back unchanged.
                if(digitalSign) {
                    isDigitalSign = "TRUE";
                } else {
                    isDigitalSign = "FALSE";
                }
                // One shop at a time: the loaders read the first row, so a new download replaces it.
                db.execSQL("delete from " + tableName + ";");
                // There is no column list, so the seven bound values fill the table's columns in
                // their declared order. The array order must match the schema. For example, tid
                // fills the first column and isDigitalSign the seventh. The delete and the insert
                // are separate statements with no transaction, so if the insert throws, the table
                // stays empty and the method returns false.
                db.execSQL("insert into " + tableName + " values(?, ?, ?, ?, ?, ?, ?);",
                        new Object[]{tid, businessNo, businessName, tidName, tidLocation, telNumber, isDigitalSign});
                return true;
            } catch (SQLiteException e) {
                Logger.error(LOG_TAG, "saveShopInfo : " + e.toString());
                return false;
            }
        } else {
            return false;
        }
    }

    /** get Tid Name of Shop Info Table
     *
     * @param db
     * @return (success) : tidName String, (fail) : "Not Found"
     */
    public static String loadTidName(SQLiteDatabase db) {
        if (db != null) {
            Cursor cursor = null;
            try {
                // Same read pattern as loadTid, applied to the TidName column.
                cursor = db.rawQuery("select "+ columnTidName +" from " + tableName +";", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor.getString(0);
                }
            } catch (SQLiteException e) {
                Logger.error(LOG_TAG, "loadShopInfoTidName : " + e.toString());
                return AppConstants.NOT_FOUND_TEXT;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return AppConstants.NOT_FOUND_TEXT;
        }
        return AppConstants.NOT_FOUND_TEXT;
    }

    /** get Shop Business Number from Shop Info Table
     *
     * @param db
     * @return (success) : businessNo String, (fail) : "Not Found"
     */
    public static String loadBusinessNo(SQLiteDatabase db) {
        if (db != null) {
            Cursor cursor = null;
            try {
                // Same read pattern as loadTid. The business number is returned as stored text,
                // with no change to its format.
                cursor = db.rawQuery("select "+ columnBusinessNo +" from " + tableName +";", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor.getString(0);
                }
            } catch (SQLiteException e) {
                Logger.error(LOG_TAG, "loadShopInfoBusinessNo : " + e.toString());
                return AppConstants.NOT_FOUND_TEXT;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return AppConstants.NOT_FOUND_TEXT;
        }
        return AppConstants.NOT_FOUND_TEXT;
    }

    /** get Shop business Name from Shop Info Table
     *
     * @param db
     * @return (success) : BusinessName String, (fail) : "Not Found"
     */
    public static String loadBusinessName(SQLiteDatabase db) {
        if (db != null) {
            Cursor cursor = null;
            try {
                // Same read pattern as loadTid, applied to the BusinessName column.
                cursor = db.rawQuery("select "+ columnBusinessName +" from " + tableName +";", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor.getString(0);
                }
            } catch (SQLiteException e) {
                Logger.error(LOG_TAG, "loadShopInfoBusinessName : " + e.toString());
                return AppConstants.NOT_FOUND_TEXT;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return AppConstants.NOT_FOUND_TEXT;
        }
        return AppConstants.NOT_FOUND_TEXT;
    }

    /** get Tid Address of Shop Info table
     *
     * @param db
     * @return (success) : TidAddress String, (fail) : "Not Found"
     */
    public static String loadTidAddress(SQLiteDatabase db) {
        if (db != null) {
            Cursor cursor = null;
            try {
                // Reads the column that saveShopInfo fills from its tidLocation argument.
                cursor = db.rawQuery("select "+ columnTidAddress +" from " + tableName +";", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor.getString(0);
                }
            } catch (SQLiteException e) {
                Logger.error(LOG_TAG, "loadShopInfoTidAddress : " + e.toString());
                return AppConstants.NOT_FOUND_TEXT;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return AppConstants.NOT_FOUND_TEXT;
        }
        return AppConstants.NOT_FOUND_TEXT;
    }

    /** get Tel Number from Shop Info Table
     *
     * @param db
     * @return (success) : telNumber String, (fail) : "Not Found"
     */
    public static String loadTelNumber(SQLiteDatabase db) {
        if(db != null) {
            Cursor cursor = null;
            try {
                // Same read pattern as loadTid, applied to the TelNumber column.
                cursor = db.rawQuery("select "+ columnTelNumber +" from " + tableName +";", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor.getString(0);
                }
            } catch (SQLiteException e) {
                Logger.error(LOG_TAG, "loadShopInfoTelNumber : " + e.toString());
                return AppConstants.NOT_FOUND_TEXT;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return AppConstants.NOT_FOUND_TEXT;
        }
        return AppConstants.NOT_FOUND_TEXT;
    }

    /** get Sign data from Shop Info Table
     *
     * @param db
     * @return (TRUE) : true sign, (FALSE) : false sign, (fail) : "Not Found"
     */
    public static String loadDigitalSign(SQLiteDatabase db) {
        if(db != null) {
            Cursor cursor = null;
            try {
                // The result is a string, not a boolean. A saved row gives "TRUE" or "FALSE", and
                // a failure gives NOT_FOUND_TEXT, so callers must compare the text.
                cursor = db.rawQuery("select " + columnSign + " from " + tableName + ";", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor.getString(0);
                }
            } catch (SQLiteException e) {
                Logger.error(LOG_TAG, "loadShopInfoDigitalSign : " + e.toString());
                return AppConstants.NOT_FOUND_TEXT;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return AppConstants.NOT_FOUND_TEXT;
        }
        return AppConstants.NOT_FOUND_TEXT;
    }

    /** remove data of Shop Info Table
     *
     * @param db
     * @return (success) : TRUE, (fail) : FALSE
     */
    public static boolean removeShop(SQLiteDatabase db) {
        if (db != null) {
            try {
                // Deletes every row. After this, each load method returns NOT_FOUND_TEXT until
                // saveShopInfo runs again.
                db.execSQL("delete from " + tableName + ";");
                return true;
            } catch (SQLiteException e) {
                Logger.error(LOG_TAG, "removeShop : " + e.toString());
                return false;
            }
        }
        // Only a null database reaches this line, because both paths inside the try return.
        return false;
    }
}
