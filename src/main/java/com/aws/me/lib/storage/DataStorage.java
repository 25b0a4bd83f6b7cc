/*
 * Turns a Location into one delimited string for the inherited Storage key/value store, and turns
 * that string back into a Location. serialize writes seventeen fields in a fixed order, each
 * followed by DEL, with EMPTY standing in for null. loadLocation and getLocation read the string,
 * split it on DEL and wrap the pieces in StorageLocationParser, whose INDEX_ constants must follow
 * the same order. Each parser getter returns a default instead of throwing when a field is missing
 * or malformed.
 */
package com.aws.me.lib.storage;

import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.LocationParser;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.device.Storage;

/**
 * Class converts string data into stored data and vice-versa, for ease of serialization
 * to the actual storage location
 */
public class DataStorage extends Storage {
	/**
	 * Stored in place of a null text field; each parser getter turns it back into null, so a real
	 * value equal to this marker also reads back as null.
	 */
	private static final String EMPTY = "--";
	/**
	 * Booleans are stored as these literals and compared exactly on read, so any other text, such
	 * as "TRUE", is not treated as a match.
	 */
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	
	/**
	 * Written after every field, including the last, so a stored record ends with this character.
	 */
	public static final char DEL = '|';

	public DataStorage(final String path) {
		super(path);
	}

	/**
	 * Returns null when nothing is stored under the key; otherwise the fields are read from the
	 * split string at offset zero.
	 */
	public Location loadLocation(final String key) {
		Location loc = null;
		final String rawData = getString(key);
		if (rawData != null) {
			String[] splitData = split(rawData, DEL);
			loc = new Location(new StorageLocationParser(splitData));
		}
		return loc;
	}

	/**
	 * A null key or location returns false without calling putKeyValue; otherwise the result is
	 * whatever putKeyValue reports.
	 */
	public boolean saveLocation(final String key, final Location loc) {
		boolean success = false;
		if (loc != null && key != null) {
			success = putKeyValue(key, serialize(loc));
		}
		return success;
	}

	/**
	 * Same steps as loadLocation: null for a missing key, otherwise a parser over the split
	 * string.
	 */
	public Location getLocation(final String key) {
		Location loc = null;
		final String result = getString(key);
		if (result != null) {
			String[] splitResult = split(result, DEL);
			loc = new Location(new StorageLocationParser(splitResult));
		}
		return loc;
	}

	/**
	 * Field order here fixes the INDEX_ constants in StorageLocationParser. For example, if only
	 * the name "Home" is set, isUs is false, station type is 0 and alerts are active, the result
	 * is Home|--|--|--|--|--|--|--|--|--|--|false|--|0|--|true|--|, with seventeen fields at
	 * indexes 0 to 16.
	 */
	public static String serialize(final Location loc) {
		final StringBuffer sb = new StringBuffer();
		sb.append((loc.getLocationName() == null) ? EMPTY
				+ DEL
				: (loc.getLocationName()
						+ DEL));
		sb.append((loc.getStationId() == null) ? EMPTY + DEL
				: (loc.getStationId() + DEL));
		sb.append((loc.getZipCode() == null) ? EMPTY + DEL
				: (loc.getZipCode() + DEL));
		sb.append((loc.getUsername() == null) ? EMPTY + DEL
				: (loc.getUsername() + DEL));
		sb
				.append((loc.getCenterLatitudeAsString() == null) ? EMPTY + DEL
						: (loc.getCenterLatitudeAsString() + DEL));
		sb
				.append((loc.getCenterLongitudeAsString() == null) ? EMPTY + DEL
						: (loc.getCenterLongitudeAsString() + DEL));

		sb.append((loc.getIdAsString() == null) ? EMPTY + DEL
				: (loc.getIdAsString() + DEL));
		sb.append((loc.getCity() == null) ? EMPTY + DEL : (loc.getCity() + DEL));
		sb.append((loc.getState() == null) ? EMPTY + DEL
				: (loc.getState() + DEL));
		sb.append((loc.getCountry() == null) ? EMPTY + DEL
				: (loc.getCountry() + DEL));

		sb.append((loc.getCityCode() == null) ? EMPTY + DEL
				: (loc.getCityCode() + DEL));

		// Always written as a literal, never EMPTY, so isUs can compare directly against TRUE.
		sb.append((loc.isUs() ? TRUE : FALSE) + DEL);

		sb.append((loc.getProtectLocationId() == null) ? EMPTY + DEL
				: (loc.getProtectLocationId() + DEL));
		// An int is written as its decimal form, so this field is never EMPTY; getStationType
		// still checks for it.
		sb.append(String.valueOf(loc.getStationType()) + DEL);

		sb
				.append((loc.getIndexAsString() == null) ? EMPTY + DEL
						: (loc.getIndexAsString() + DEL));
		// Written as a literal, matching isAlertNotificationActive, which reads back only FALSE as
		// false.
		sb.append((loc.isAlertNotificationActive()) ? TRUE + DEL : FALSE + DEL);

		sb.append((loc.getDma() == null) ? EMPTY + DEL : (loc.getDma() + DEL));

		return sb.toString();
	}

	/**
	 * Reads each field lazily from the split array at startIndex plus a fixed offset, and returns
	 * a default instead of throwing for a short array or an unparsable value.
	 */
	public static class StorageLocationParser implements LocationParser {
		/**
		 * Offsets 0 to 16 must match the append order in serialize; adding a field means appending
		 * it in both places at the same position.
		 */
		private static final int INDEX_LOCATION_NAME = 0;

		private static final int INDEX_STATION_ID = 1;

		private static final int INDEX_ZIP_CODE = 2;

		private static final int INDEX_USERNAME = 3;

		private static final int INDEX_CENTER_LAT = 4;

		private static final int INDEX_CENTER_LON = 5;

		private static final int INDEX_ID = 6;

		private static final int INDEX_CITY = 7;

		private static final int INDEX_STATE = 8;

		private static final int INDEX_COUNTRY = 9;

		private static final int INDEX_CITY_CODE = 10;

		private static final int INDEX_ISUS = 11;

		private static final int INDEX_PROTECT_LOCATION_ID = 12;

		private static final int INDEX_STATION_TYPE_ID = 13;

		private static final int INDEX_ARRAYINDEX = 14;

		private static final int INDEX_ALERT_NOTIFICATION_ACTIVE = 15;

        private static final int INDEX_DMA = 16;
		
		private String[] splitData;
		/**
		 * Added to every offset, so one array can hold a record that does not begin at element 0.
		 */
		private int startIndex = 0;

		public StorageLocationParser(final String splitData[]) {
			this.splitData = splitData;
		}

		/**
		 * With startingIndex 17, for example, getCity reads element 17 + 7 = 24.
		 */
		public StorageLocationParser(final String splitData[], final int startingIndex) {
			this.splitData = splitData;
			this.startIndex = startingIndex;
		}

		/**
		 * Get the alertNotificationStatus
		 * 
		 * @return the alertNotificationStatus
		 */
		public boolean isAlertNotificationActive() {
		    // Starts as true, so a missing element or any value other than FALSE leaves alerts
		    // active.
		    boolean status = true;
			try {
                final String result = splitData[startIndex + INDEX_ALERT_NOTIFICATION_ACTIVE];
                
                if ( FALSE.equals( result ) ) {
                    status = false;
                }
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read alert notification - " + e.getMessage() );
			}
			return status;
		}
		
		/**
		 * Get a protect location id
		 * 
		 * @return the string value for the protect id
		 */
		public String getProtectLocationId() {
			String protectId = null;
			try {
				// EMPTY maps to null; an index past the end of the array is caught and logged, and
				// null is returned.
				if (!EMPTY.equals(splitData[startIndex + INDEX_PROTECT_LOCATION_ID])) {
					protectId = splitData[startIndex + INDEX_PROTECT_LOCATION_ID];
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read protect id" );
			}
			return protectId;
		}

		/**
		 * Get a location name
		 * 
		 * @return the string value for the location name
		 */
		public String getLocationName() {
			String locationName = null;
			try {
				// Same pattern as the other text getters: EMPTY or a missing element gives null.
				if (!EMPTY.equals(splitData[startIndex + INDEX_LOCATION_NAME])) {
					locationName = splitData[startIndex + INDEX_LOCATION_NAME];
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read location name" );
			}
			return locationName;
		}

		/**
		 * Get a stationId
		 * 
		 * @return the string value for the station id
		 */
		public String getStationId() {
			String stationId = null;
			try {
				if (!EMPTY.equals(splitData[startIndex + INDEX_STATION_ID])) {
					stationId = splitData[startIndex + INDEX_STATION_ID];
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read station name" );
			}
			return stationId;
		}

		/**
		 * Get a zipcode
		 * 
		 * @return the string value for the zip code
		 */
		public String getZipCode() {
			String zipCode = null;
			try {
				if (!EMPTY.equals(splitData[startIndex + INDEX_ZIP_CODE])) {
					zipCode = splitData[startIndex + INDEX_ZIP_CODE];
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read zip code" );
			}
			return zipCode;
		}

		/**
		 * Get a city code
		 * 
		 * @return the string value for the city code
		 */
		public String getCityCode() {
			String cityCode = null;
			try {
				if (!EMPTY.equals(splitData[startIndex + INDEX_CITY_CODE])) {
					cityCode = splitData[startIndex + INDEX_CITY_CODE];
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read city code" );
			}
			return cityCode;
		}

		/**
		 * Get a username
		 * 
		 * @return the string value for the user name
		 */
		public String getUsername() {
			String username = null;
			try {
				if (!EMPTY.equals(splitData[startIndex + INDEX_USERNAME])) {
					username = splitData[startIndex + INDEX_USERNAME];
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read username" );
			}
			return username;
		}

		/**
		 * Get the center longitude
		 * 
		 * @return the double value for the center longitude
		 */
		public double getCenterLon() {
			double centerLon = 0;
			try {
				// A missing element, EMPTY or text Double.parseDouble rejects leaves the result at
				// 0.
				if (!EMPTY.equals(splitData[startIndex + INDEX_CENTER_LON])) {
					centerLon = Double
							.parseDouble(splitData[startIndex + INDEX_CENTER_LON]);
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read CenterLon" );
			}

			return centerLon;
		}

		/**
		 * Get the center latitude
		 * 
		 * @return the double value for the center latitude
		 */
		public double getCenterLat() {
			double centerLat = 0;
			try {
				// Same rules as getCenterLon: a missing element, EMPTY or unparsable text gives 0.
				if (!EMPTY.equals(splitData[startIndex + INDEX_CENTER_LAT])) {
					centerLat = Double
							.parseDouble(splitData[startIndex + INDEX_CENTER_LAT]);
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read CenterLat" );
			}

			return centerLat;
		}

		/**
		 * Get the id
		 * 
		 * @return the long value for the id
		 */
		public long getId() {
			long id = 0;
			try {
				if (!EMPTY.equals(splitData[startIndex + INDEX_ID])) {
					// EMPTY gives 0, and so does text Long.parseLong rejects, because its
					// NumberFormatException is caught.
					id = Long.parseLong(splitData[startIndex + INDEX_ID]);
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read id" );
			}

			return id;
		}

		/**
		 * Get the city
		 * 
		 * @return the string value for the city
		 */
		public String getCity() {
			String city = null;
			try {
				if (!EMPTY.equals(splitData[startIndex + INDEX_CITY])) {
					city = splitData[startIndex + INDEX_CITY];
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read city" );

			}

			return city;
		}

		/**
		 * Get the country
		 * 
		 * @return the string value for the country
		 */
		public String getCountry() {
			String country = null;
			try {
				if (!EMPTY.equals(splitData[startIndex + INDEX_COUNTRY])) {
					country = splitData[startIndex + INDEX_COUNTRY];
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read country" );
			}

			return country;
		}

		/**
		 * Get the state
		 * 
		 * @return the string value for the state
		 */
		public String getState() {
			String state = null;
			try {
				if (!EMPTY.equals(splitData[startIndex + INDEX_STATE])) {
					state = splitData[startIndex + INDEX_STATE];
				}
			} catch (final Exception e) {
				// Unlike most of the text getters, this log line includes the exception message.
				LogImpl.getLog().error( "Failed to read st - " + e.getMessage() );
			}

			return state;
		}

		/**
		 * Is US
		 * 
		 * @return the boolean value for the us flag
		 */
		public boolean isUs() {
			// Starts as false and becomes true only for the exact TRUE literal; a missing element
			// also gives false.
			boolean isUs = false;
			try {
				final String result = splitData[startIndex + INDEX_ISUS];
				if (result != null) {
					if (result.equals(TRUE)) {
						isUs = true;
					}
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read us - " + e.getMessage() );
			}

			return isUs;
		}

		/**
		 * Get the station type
		 * 
		 * @return the int value for the type
		 */
		public int getStationType() {
			// Integer.parseInt failures and missing elements are caught, leaving the type at 0.
			int type = 0;

			try {
				final String value = splitData[startIndex + INDEX_STATION_TYPE_ID];
				if (!EMPTY.equals(value)) {
					type = Integer.parseInt(value);
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read type - " + e.getMessage() );
			}

			return type;
		}

		/**
		 * Get the index
		 * 
		 * @return the int value for the index
		 */
		public int getIndex() {
			// EMPTY, a missing element or non-numeric text all give 0, the same value as a stored
			// "0".
			int index = 0;

			try {
				final String value = splitData[startIndex + INDEX_ARRAYINDEX];
				if (!EMPTY.equals(value)) {
					index = Integer.parseInt(value);
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read index - " + e.getMessage() );
			}

			return index;
		}
		
		/**
		 * Get the Designated market area value
		 * 
		 * @return the String value
		 */
		public String getDma() {
			String dma = null;

			try {
				// The last field at offset 16; a record with fewer fields makes this read fail,
				// and the catch returns null.
				final String value = splitData[startIndex + INDEX_DMA];
				if (!EMPTY.equals(value)) {
					dma = value;
				}
			} catch (final Exception e) {
				LogImpl.getLog().error( "Failed to read type - " + e.getMessage() );
			}

			return dma;
		}

	}

}
