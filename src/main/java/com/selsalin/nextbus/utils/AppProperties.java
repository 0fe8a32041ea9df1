/*
 * Holds app-wide settings read once from the main.properties asset: agent and direction names,
 * database file name, default location and display flags. The first getInstance(Context) call
 * loads them and later calls return the same object.
 */
package com.selsalin.nextbus.utils;

import android.content.Context;

import com.selsalin.nextbus.adapters.IIntKeyMapAdapter;
import com.selsalin.nextbus.adapters.MapAdapterFactory;
import com.selsalin.nextbus.data.GeoCoordinate;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppProperties {
	private static AppProperties instance = null;
	private MapAdapterFactory factory = new MapAdapterFactory();
	/**
	 * Filled from the properties file; the icon map is never loaded here, so getAgentIcon returns
	 * 0 unless the factory map already holds an entry.
	 */
	private IIntKeyMapAdapter<String> agentNameMap = factory.createAgentNameMap();
	private IIntKeyMapAdapter<Integer> agentIconMap = factory.createIconMap();
	private IIntKeyMapAdapter<String> directionIdMap = factory.createDirectionMap();
	private String dbName;
	private GeoCoordinate defaultLoc;
	private boolean displayAgent;
	private boolean showTripHeadSign= true;

	private AppProperties() {
	}

	/**
	 * An IOException is only printed, leaving an instance with empty name maps, a null dbName and
	 * default location, displayAgent false and showTripHeadSign true.
	 */
	public synchronized static AppProperties getInstance(Context context) {
		if (instance == null) {
			instance = new AppProperties();
			try {
				InputStream fs = context.getAssets().open("main.properties");
				Properties props = new Properties();
				props.load(fs);
				fs.close();
				instance.loadAgentNameMap(props.getProperty("agent.name.map"));
				instance.loadDirectionMap(props.getProperty("direction.name.map"));
				// A db.name.prefix of " city " gives "city.db".
				instance.dbName = props.getProperty("db.name.prefix").trim() + ".db";
				instance.displayAgent = props.getProperty("agent.display", "true").equalsIgnoreCase("true");
				String latStr = props.getProperty("default.loc.lat");
				String lonStr = props.getProperty("default.loc.lon");
				instance.defaultLoc = new GeoCoordinate(Double.parseDouble(latStr), Double.parseDouble(lonStr)); 
				System.out.println("default location: " + instance.defaultLoc.toString());
				instance.showTripHeadSign = props.getProperty("show.trip_headsign", "true").equalsIgnoreCase("true");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// A missing or malformed key leaves nothing half loaded; the next call reads again.
				instance = null;
				throw e;
			}
		}
		return instance;
	}
	
	/**
	 * Returns null until getInstance(Context) has completed once.
	 */
	public static AppProperties getInstance() {
		return instance;
	}

	public String getAgentName(int agent) {
		return this.agentNameMap.get(agent);
	}
	
	public int getAgentIcon(int agent) {
		Integer iconId = this.agentIconMap.get(agent);
		return iconId == null ? 0 : iconId.intValue();
	}
	
	public GeoCoordinate getDefaultLocation() {
		return this.defaultLoc;
	}
	
	public String getDBName() {
		return this.dbName;
	}
	
	public String getDirection(int directionId) {
		return this.directionIdMap.get(directionId);
	}
	
	private void loadAgentNameMap(String mapStr) {
		this.loadIdNameMap(mapStr, this.agentNameMap);
	}
	
	private void loadDirectionMap(String mapStr) {
		this.loadIdNameMap(mapStr, this.directionIdMap);
	}
	
	/**
	 * Parses id:name pairs separated by commas; "1:North,2: South" gives 1 to "North" and 2 to
	 * "South". The name is trimmed but the id is not, so "1:North, 2:South" throws
	 * NumberFormatException on " 2", and a pair without a colon throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void loadIdNameMap(String mapStr, IIntKeyMapAdapter<String> nameMap) {
		String[] items = mapStr.split(",");
		for(int i=0; i<items.length; ++i){
			String[] pair = items[i].split(":");
			nameMap.put(Integer.parseInt(pair[0]), pair[1].trim());
		}
	}
	
	public boolean displayAgent() {
		return this.displayAgent;
	}
	
	public boolean showTripHeadSign() {
		return this.showTripHeadSign;
	}
}
