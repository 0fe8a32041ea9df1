package com.selsalin.nextbus.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selsalin.nextbus.utils.AppProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Owns two databases: the writable favourites database managed by SQLiteOpenHelper, and a
 * read-only stop database copied from assets under the name given by AppProperties.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static String FAV_DB_NAME = "fav.db";
	private static int FAV_DB_VERSION = 1;
	private static String TAG = "DB";

	private final Context _context;
	private final String _db_name;
	
 	private SQLiteDatabase _stopdb;
 	private SQLiteDatabase _favdb;
 	
	public DatabaseHelper(Context context) {
		super(context, FAV_DB_NAME, null, FAV_DB_VERSION);
		this._context = context;
		_db_name = AppProperties.getInstance(context).getDBName();
		
		Log.d(TAG, "get favourite database");
		// Opening here runs onCreate on first use, so the fav_route_stops table exists as soon as
		// the constructor returns.
		_favdb = this.getWritableDatabase();
	}
	
	public void createStopDatabase() throws IOException {
		Log.d(TAG, "check if need to create readonly stop info database");
 
    		boolean dbExist = checkIfDatabaseExist();
 
    		if (dbExist) {
    			Log.d(TAG, "stop info database exsits");
    			//the database already exists.  we won't create readonly database
    		}else{
    			Log.d(TAG, "create readonly stop info database");
    			//By calling this method and empty database will be created into the default system path
	    		//of your application so we are going to be able to overwrite that database with our database.
	        	this.getReadableDatabase();
	 
	        	try {
	 
	    			copyDatabase();
	 
	    		} catch (IOException e) {
	        		Log.e(TAG, "copy database failed.", e);
	        		// The IOException is turned into an Error, so callers' catch of IOException
	        		// will not see copy failures.
	        		throw new Error("Error copying database");
	 
	        	}
    		}
    	}
 
	public SQLiteDatabase getFavDatabase() {
		return _favdb;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createFavDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing
	}

	private void createFavDatabase(SQLiteDatabase db) {
		Log.d(TAG, "create favourite database");
		db.execSQL("CREATE TABLE fav_route_stops " +
				"(" +
				"\t_id INTEGER NOT NULL," +
				"\tstop_id INTEGER NOT NULL," +
				"\tstop_id2 VARCHAR(50) NOT NULL," +
				"\troute_id INTEGER NOT NULL," +
				"\troute_id2 VARCHAR(50) NOT NULL," +
				"\tagent_id INTEGER NOT NULL," +
				"\tagent_id2 VARCHAR(50) NOT NULL," +
				"\tagent_name varchar(50)," +
				"stop_time BLOB," +
				"PRIMARY KEY (_id)" +
				")");
	}

	/**
	 * check if provider database exists and matches the current app version
	 */
	public boolean checkIfDatabaseExist(){
		boolean exists = new File(getStopDatabasePath()).exists();
		if(exists){
			// check version
			try {
				PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
				int versionCode = pInfo.versionCode;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
				// Defaults to 1 when no version was stored, so an untouched file counts as current
				// only while the app's versionCode is 1.
				int db_version = prefs.getInt(_db_name, 1);
				// A stop database left over from another app version reports as missing, which
				// makes createStopDatabase copy it again.
				return (versionCode == db_version);
			} catch (PackageManager.NameNotFoundException e) {
				exists = false;
				Log.e(TAG, "check database failed, assume database does not exist.", e);
			}
		}
		return exists;
	}
 
    /**
     * Gets the full path of stop database  
     */
    private String getStopDatabasePath() {
    	return _context.getDatabasePath(_db_name).getAbsolutePath();
    }

	/**
     * Copies provider database from the local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     */
    private void copyDatabase() throws IOException{
    	Log.d(TAG, "copy stop info database");
    	 
    	String stopdb = getStopDatabasePath();
    	
    	//Open your local db as the input stream and the empty db as the output stream; both are
    	//closed however the copy ends
    	try (InputStream myInput = _context.getAssets().open(_db_name);
    			OutputStream myOutput = new FileOutputStream(stopdb)) {
    		//transfer bytes from the inputfile to the outputfile
    		byte[] buffer = new byte[1024*1024];
    		int length;
    		while ((length = myInput.read(buffer)) >0){
    			myOutput.write(buffer, 0, length);
    		}
    		myOutput.flush();
    	}
 
    	PackageInfo pInfo;
		try {
			pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
	    	int versionCode = pInfo.versionCode;
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
	    	// The version is recorded only after the copy completes, so an interrupted copy is
	    	// redone on the next check.
	    	prefs.edit().putInt(_db_name, versionCode).commit();
    	} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "commit shared preference failed", e);
		}

    }
    
    public SQLiteDatabase getStopDatabase() throws SQLException, IOException{
    	return openDatabase(getStopDatabasePath());
    }

    /**
     * Get provider database which will be opened as read only
     * @throws SQLException
     */
    public SQLiteDatabase openDatabase(String dbPath) throws SQLException {
    	// Each call opens a new handle and replaces _stopdb; only the most recent handle is closed
    	// by close().
    	_stopdb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
    	return _stopdb;
    }
 
    @Override
	public synchronized void close() {
  	    // The stop database is not managed by SQLiteOpenHelper, so it must be closed here before
  	    // the helper closes the favourites database.
  	    if(this._stopdb != null){
    		    this._stopdb.close();
    	}
  	    super.close();
	}
    
	
	
}
