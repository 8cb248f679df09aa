package com.garmevel.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmevel.config.PreferenceKeys;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.util.Logger;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private static String databaseName = "dandelion.db";
	private static int databaseVersion = 27;

	public static String wifiConfigTable = "t_wifi_config";
	public static String wifiCellTable = "t_wifi_cell";
	public static String appConfigTable = "t_app_config";

	private static final String createWifiConfigSql = "CREATE TABLE " + wifiConfigTable
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,  bssid TEXT, internet_type INTEGER, alias TEXT, use_count INTEGER);";
	private static final String createWifiCellSql = "CREATE TABLE " + wifiCellTable
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, bssid TEXT, cell_id INTEGER, mcc TEXT, mnc TEXT, lac TEXT, radio_type TEXT, signal_strength INTEGER);";
	private static final String createAppConfigSql = "CREATE TABLE " + appConfigTable
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, app_name TEXT, open_type INTEGER, close_timing INTEGER, run_backgroud_type INTEGER, use_count INTEGER, setup_type INTEGER, enabled INTEGER, startup_type INTEGER, desc TEXT);";

	public static String wifiConfigColumns[] = { "bssid", "internet_type",
			"alias", "use_count" };
	public static String wifiCellColumns[] = { "bssid", "cell_id", "mcc", "mnc",
			"lac", "radio_type", "signal_strength" };
	public static String appConfigColumns[] = { "package_name", "app_name",
			"open_type", "close_timing", "run_backgroud_type", "use_count",
			"setup_type", "enabled", "desc" };

	private Context context;

	public DatabaseHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
		this.context = context;
	}

	private static void dropTable(SQLiteDatabase sqLiteDatabase,
			String tableName) {
		try {
			sqLiteDatabase.execSQL("drop table " + tableName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		Logger.debug("DBOpenHelper onCreate");

		try {
			db.execSQL(createWifiConfigSql);
			db.execSQL(createWifiCellSql);
			db.execSQL(createAppConfigSql);
		} catch (Exception e) {
			// ignored
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PreferenceStore prefStore = new PreferenceStore(context);
		prefStore.putInt(PreferenceKeys.oldDbVersionKey, oldVersion);
		prefStore.putInt(PreferenceKeys.newDbVersionKey, newVersion);

		if (oldVersion == 24 && newVersion >= 25) {
			db.execSQL("alter table " + appConfigTable
					+ " add COLUMN startup_type INTEGER ");
		} else if (oldVersion < 24) {
			dropTable(db, "tbl_wifi_config");
			dropTable(db, "tbl_wifi_config_list");
			dropTable(db, "tbl_wifi_cell_location");
			dropTable(db, "tbl_software_list");
			dropTable(db, "tbl_apn");
			dropTable(db, "tbl_message");
			dropTable(db, "tbl_statistic");
			dropTable(db, "tbl_statistic_day");

			db.execSQL(createWifiConfigSql);
			db.execSQL(createWifiCellSql);
			db.execSQL(createAppConfigSql);
		}
	}
}
