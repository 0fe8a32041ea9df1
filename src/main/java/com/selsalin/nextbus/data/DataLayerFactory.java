/*
 * Keeps one process-wide DataAccessLayer. It is created on first use from the stop and favourites
 * databases that DatabaseHelper opens, then initialised so its schedule is loaded.
 * getDataAccessLayer prints any IOException from setup and returns the current instance, which is
 * null if creation failed.
 */
package com.selsalin.nextbus.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selsalin.nextbus.utils.Logger;

import java.io.IOException;

public class DataLayerFactory {
	private static DataAccessLayer _da = null;
	private static final String TAG = "DataLayerFactory";
	
	public static DataAccessLayer getDataAccessLayer(Context con) {
		try {
			init(con);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return _da;
	}
	
	/**
	 * Synchronized, so concurrent first calls build only one instance.
	 */
	public static synchronized void init(Context con) throws IOException {
		if (_da == null) {
			Logger.info(TAG, "create new instance of DataAccessLayer");
			DatabaseHelper helper = new DatabaseHelper(con);
			SQLiteDatabase stopDb = helper.getStopDatabase();
			SQLiteDatabase favDb = helper.getFavDatabase();
			_da = new DataAccessLayer(stopDb, favDb);
			_da.init();
		}
	}
}
