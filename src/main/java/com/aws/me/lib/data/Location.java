/*
 * Holds one place (a center point with bounding corners, address fields, station data and alert
 * settings) and converts between latitude/longitude and pixel coordinates of a Mercator map whose
 * tiles are 256 pixels wide. The conversions build their powers, exponentials, logarithms and
 * arcsines from series and polynomial approximations here, and use the Math library only for sin
 * and sqrt. Points store latitude as X and longitude as Y. Two locations are equal when their
 * centers match or their station ids match, which is why hashCode is a constant.
 */
package com.aws.me.lib.data;

public class Location extends Data {

	private static final long serialVersionUID = -6642613979892802267L;

	public static final double CONVERT_FACTOR = 1000000.0;
	public static final String STATION_TYPE_STRING_AWS = "AWS";
	public static final String STATION_TYPE_STRING_NWS = "NWS";
	public static final String STATION_TYPE_STRING_PWS = "PWS";
	public static final int STATION_TYPE_ID_AWS = 1;
	public static final int STATION_TYPE_ID_NWS = 2;
	public static final int STATION_TYPE_ID_PWS = 4;
	public static final int STATION_TYPE_ID_MAD = 5;
	public static final int STATION_TYPE_ID_UNK = 0;
	public static final String PROTECT_LOCATION_ID_NO_ALERTS = "#";

    	/**
    	 * All conversions use this ten-digit value rather than Math.PI.
    	 */
    	private static final double PI = 3.141592654;
	/**
	 * At zoom z the world is 256 * 2^z pixels wide, for example 512 at zoom 1.
	 */
	private static final double TILESIZE = 256.0;
	
	private Point center;
	private Point upperLeft;
	private Point lowerRight;
	private String zipCode;
	private String stationId;
	private String locationName = "";
	private String username;
	private long id = 0;
	private String city;
	private String cityCode;
	private String country;
	private String state;
	private boolean us;
	private String protectLocationId;
	private int stationType;
	/**
	 * -1 until setIndex or the parser supplies an index.
	 */
	private int index = -1;
	private boolean alertNotificationActive = true;
	private String dma;
	
	/**
	 * A center of (0,0) counts as invalid in isLatLonValid until a real position is set.
	 */
	public Location() {
		this.center = new Point(0.0, 0.0);
		this.upperLeft = new Point(0.0, 0.0);
		this.lowerRight = new Point(0.0, 0.0);
		this.username = null;
	}

	/**
	 * Both corners take the center too, so isPoint is true for a location built here.
	 */
	public Location(LocationParser lp) {
		this.center = new Point(lp.getCenterLat(), lp.getCenterLon());
		this.upperLeft = new Point(lp.getCenterLat(), lp.getCenterLon());
		this.lowerRight = new Point(lp.getCenterLat(), lp.getCenterLon());
		this.zipCode = lp.getZipCode();
		this.stationId = lp.getStationId();
		this.locationName = lp.getLocationName();
		this.username = lp.getUsername();
		this.id = lp.getId();
		this.city = lp.getCity();
		this.state = lp.getState();
		this.country = lp.getCountry();
		this.cityCode = lp.getCityCode();
		this.us = lp.isUs();
		this.protectLocationId = lp.getProtectLocationId();
		this.stationType = lp.getStationType();
		this.index = lp.getIndex();
		this.alertNotificationActive = lp.isAlertNotificationActive();
		this.dma = lp.getDma();
	}

	/**
	 * The three Point references are shared with this location, not duplicated.
	 */
	public Data copy() {
		Location l = new Location();
		l.center = this.center;
		l.lowerRight = this.lowerRight;
		l.upperLeft = this.upperLeft;
		l.stationId = this.stationId;
		l.zipCode = this.zipCode;
		l.city = this.city;
		l.state = this.state;
		l.cityCode = this.cityCode;
		l.country = this.country;
		l.locationName = this.locationName;
		l.username = this.username;
		l.id = this.id;
		l.us = this.us;
		l.protectLocationId = this.protectLocationId;
		l.stationType = this.stationType;
		l.index = this.index;
		l.alertNotificationActive = this.alertNotificationActive;
		l.dma = this.dma;
		return l;
	}

	public boolean equals(Object obj) {
		return obj instanceof Location ? equals((Location)obj) : false;
	}
	
	public boolean equals(Location loc) {
		// Example: two locations with different centers but the same non-null station id are
		// equal; with no station ids, only equal centers make them equal.
		return loc == null ? false : (center.equals(loc.center) ? true : (stationId != null && loc.stationId != null ? stationId.equals(loc.stationId): false));
	}

	public int getStationType() {
		return stationType;
	}
	
	public void setStationType(int type) {
		stationType = type;
	}
	
	/**
	 * Any type other than NWS or PWS, including MAD and UNK, reports as AWS.
	 */
	public String getStationTypeAsString() {
		String s = STATION_TYPE_STRING_AWS;
		switch (stationType) {
			case STATION_TYPE_ID_NWS:
				s = STATION_TYPE_STRING_NWS;
				break;
			case STATION_TYPE_ID_PWS:
				s = STATION_TYPE_STRING_PWS;
				break;
		}
		
		return s;
	}
	
	public String getProtectLocationId() {
		return protectLocationId;
	}

	public void setProtectLocationId(String protectLocationId) {
		this.protectLocationId = protectLocationId;
	}

	public boolean isPoint() {
		// True when the corners coincide, as after setCenter or the parser constructor.
		return upperLeft.equals(lowerRight);
	}
	
	public String getStationId() {
		return stationId;
	}
	
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	
	public String getZipCode() {
		return zipCode;
	}

	public boolean isAlertNotificationActive() {
		return alertNotificationActive;
	}

	public void setAlertNotificationActive(boolean active) {
		this.alertNotificationActive = active;
	}

	/**
	 * Passes exactly five characters that Integer.parseInt accepts; a leading sign counts as one
	 * of the five, so "-1234" passes.
	 */
	public boolean isZipCodeValid() {
		boolean bRet = false;
		if (this.zipCode == null) {
			return false;
		} else if (zipCode.length() != 5) {
			return false;
		} else {
			try {
				Integer.parseInt(zipCode);
				bRet = true;
			} catch (Exception e) {
				bRet = false;
			}
		}
		return bRet;
	}
	
	public boolean isLatLonValid() {
		// A coordinate of exactly 0.0 fails, so places on the equator or prime meridian fail, as
		// does the default location.
		return (getCenterLatitude() == 0.0 || getCenterLongitude() == 0.0) ? false : true;
	}
	
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCenterLatitudeAsString() {
		return String.valueOf(center.getX());
	}

	public String getCenterLongitudeAsString() {
		return String.valueOf(center.getY());
	}
	
	public double getCenterLatitude() {
		return center.getX();
	}

	public double getCenterLongitude() {
		return center.getY();
	}
	
	public int getPixelSpaceCenterLatitude(int radius) {
		int lat = 0;
		
		// The radius argument goes into the conversion as its zoom level.
		lat = convertLatitudeToPixelsJ2ME(center.getX(), radius);
		
		return lat;
	}
	
	public int getPixelSpaceCenterLongitude(int radius) {
		int longit = 0;
		
		longit = convertLongitudeToPixelsJ2ME(center.getY(), radius);
		
		return longit;
	}
	
	/**
	 * Collapses the bounding box onto the new center.
	 */
	public void setCenter(double x, double y) {
		this.center = new Point(x, y);
		this.upperLeft = new Point(x, y);
		this.lowerRight = new Point(x, y);
	}

	public void setBoundingBox(double lowerRightLat, double lowerRightLon, double upperLeftLat, double upperLeftLon) {
		lowerRight = new Point(lowerRightLat, lowerRightLon);
		upperLeft = new Point(upperLeftLat, upperLeftLon);
		// The center is recomputed from the new corners, so it moves whenever the box does.
		center = Point.getCenter(upperLeft, lowerRight);
	}
	
	public Point getUpperLeft() {
		return upperLeft;
	}

	public Point getLowerRight() {
		return lowerRight;
	}

	/**
	 * Locations are equal when either their centers or their station ids match, so neither the
	 * center nor the station id can feed the hash; every location shares one hash code.
	 */
	public int hashCode() {
		return 0;
	}
	
	public String getLocationName() {
		return locationName;
	}
	
	public void setLocationName(String name) {
		locationName = name;
	}

	public static Location getLocation(int x, int y, int radiusMiles) {
		Location l = new Location();
		// y gives latitude and x gives longitude; setCenter takes latitude first. radiusMiles is
		// used as the zoom level.
		l.setCenter(Location.convertPixelsToLatitudeJ2ME(y, radiusMiles), Location.convertPixelsToLogitudeJ2ME(x, radiusMiles));
		
		return l;
	}
	
	public void setIndex(int i) {
		index = i;
	}

	public int getIndex() {
		return index;
	}

	public String getIndexAsString() {
		return String.valueOf(index);
	}

	public static int convertLongitudeToPixelsJ2ME(double longitude, int zoomLevel){
		// Since pow returns 1.0 for a negative exponent, the offset is half the world width only
		// for zoomLevel 1 or more. Example at zoom 1: x = 256 + (512 / 360) * longitude, so -180
		// maps to 0, 0 to 256 and 180 to 512.
		double tOne = pow(2.0, zoomLevel - 1);
		double tTwo = pow(2.0, zoomLevel);
		double x = ((TILESIZE * tOne) + ((((TILESIZE * tTwo) / 360.0) * longitude)));
		
		return (int)x;
		
	}

	public static int convertLatitudeToPixelsJ2ME(double latitude, int zoomLevel){
		
//		 Truncating to 0.9999 effectively limits latitude to 89.189.
		 double siny = Math.sin(latitude * PI / 180.0);
		
		
		 siny = siny < -0.9999 ? -0.9999 : siny;
		 siny = siny > 0.9999 ? 0.9999 : siny;
		
		 // y = halfWorld - (world / 2π) * 0.5 * ln((1 + s) / (1 - s)); latitude 0 gives s = 0, ln
		 // 1 = 0 and y = halfWorld, and northern latitudes give smaller y.
		 double tOne = pow(2.0, zoomLevel - 1);
		 double tTwo = pow(2.0, zoomLevel);
		 double y = (TILESIZE * tOne) + ((logIdentity((1 + siny) / (1 - siny)) 
		     ) * .5) * ((-1 * TILESIZE * tTwo) / (2 * PI));
		 return (int)y;

	}

	public static double convertPixelsToLatitudeJ2ME(int pixelY, int zoomLevel) {
		double tOne = Location.pow(2.0, zoomLevel - 1);

		double tTwo =  Location.pow(2.0, zoomLevel);

		// Reverses the forward formula: t30 = 4π (halfWorld - y) / world.
		double t10 = (-1 * pixelY) + (TILESIZE * tOne);

		double t20 = t10/(TILESIZE * tTwo);

		double t30 = t20 * 4 * PI;

		// lat = asin(tanh(t30 / 2)) in degrees
		double t40 =  Location.eToTheX(t30);
		double t41 = t40 - 1;
		// (e^t - 1) / (e^t + 1) equals tanh(t / 2), the sine of the latitude; its arcsine gives
		// the latitude in radians.
		double t42 = t41 / (t40 + 1);

		// Example: y at halfWorld gives t30 = 0 and t42 = 0, and the approximation yields about
		// 0.0000878 / 2.3116 ≈ 0.000038 radians, about 0.0022 degrees, instead of exactly zero.
		double t5 = Location.asinChebyshevPade(t42);	

		double lat = t5/PI * 180.0;
		
		return lat;
		
	}

	public static double convertPixelsToLogitudeJ2ME(int pixelX, int zoomLevel) {
		double tOne = pow(2.0, zoomLevel - 1);
		double tTwo = pow(2.0, zoomLevel);
		// Example at zoom 1: pixelX 512 gives (512 - 256) / 512 * 360 = 180.
		double x = (pixelX - (TILESIZE * tOne))/(TILESIZE * tTwo) * 360.0;
		
		return x;
		
	}

	// Polynomial approximation of asin.
	public static double asinTaylor(double x) {
		// Computes π/2 - sqrt(1 - x) * (a0 + a1 x + a2 x² + a3 x³); x above 1 makes the square
		// root NaN.
		double a0 = 1.5707288;
		double a1 = -0.2121144;
		double a2 = 0.074261;
		double a3 = -0.0187293;
		double t = Math.sqrt(1.0 - x);
		a1 *= x;
		double ta = a0 + a1;
		ta += Location.pow(x, 2) * a2;
		ta += Location.pow(x, 3) * a3;
		
		double asin = (PI/2.0)- (ta * t);
			
		return asin;	
	}

	// Polynomial approximation of asin.
	public static double asinChebyshev(double x) {
		
		// Only the linear term uses x; the squared and higher terms use t = 2x - 1.
		double t = 2.0 * x - 1.0;
		double a0 = -0.09902914304;		
		double a1 = 1.235307436;		
		double a2 = 0.2237105937;		
		double a3 = -0.1746904021;		
		double a4 = -0.4249117619;
		double a5 = 0.3087064694;
		double a6 = 0.4401081267;
		 	
		double sum = a0;
		sum += a1 * x;
		sum += a2 * Location.pow(t, 2);
		sum += a3 * Location.pow(t, 3);
		sum += a4 * Location.pow(t, 4);
		sum += a5 * Location.pow(t, 5);
		sum += a6 * Location.pow(t, 6);
			
		return sum;	
	}

		// Rational approximation of asin.
		public static double asinChebyshevPade(double x) {
			
			// Returns a ratio of two cubics, where the linear terms use x and the higher terms t =
			// 2x - 1; convertPixelsToLatitudeJ2ME uses this for its arcsine.
			double t = 2.0 * x - 1.0;
			double n0 = 0.5689111419;		
			double n1 = 0.2644381021;		
			double n2 = 0.4212611542;		
			double n3 = 0.1475622352;	
			double d0 = 2.006022274;		
			double d1 = 2.343685222;
			double d2 = 0.331640675;
			double d3 = 0.02607135626;
			 	
			double num = n0;
			num += -1.0 * n1 * x;
			num += -1.0 * Location.pow(t, 2) * n2;
			num += 1 * Location.pow(t, 3) * n3;
			double dem = d0;
			dem += -1.0 * x * d1;
			dem += 1.0 * Location.pow(t, 2) * d2;
			dem += 1.0 * Location.pow(t, 3) * d3;
			double b = num / dem;
			return b;	
		}
		
		// Natural log approximation using the series of 2 * atanh((x - 1) / (x + 1)).
		private static double logIdentity(double x) {
			// With u = (x - 1) / (x + 1), ln x = 2u(1 + u²/3 + u⁴/5 + ...); the loop adds u^i / (i
			// + 1) for even i from 2 to 18, so the last term is u^19 / 19. Example: x = 1 gives u
			// = 0 and a result of 0. x must be positive.
			double nOne = ((x - 1.0) / (x + 1.0));
			double nTwo = 2.0 * nOne;
			double total = 1.0;
			for (int i = 2; i < 20; i = i + 2) {
				double ndenom = 1.0 / (i + 1.0);
				double nPow = Location.pow(nOne, i);
				total += nPow * ndenom;	
			}
			double answer = nTwo * total;
			return answer;
		}
		public static double log(double x){
			// Alternating series y - y²/2 + y³/3 - ... for ln(1 + y), through the y^39 term; it
			// converges only for x in (0, 2].
			double y = x - 1;
			double yy = y;
			boolean toggle = true;
			for (int i = 2; i < 40; i++) {
		        double temp = Location.pow(y, i);
		        temp/=i;
		        if (toggle)
		            yy-=temp;
		        else
		            yy+=temp;
		        toggle=!toggle;
		    }
		    return yy;
		}
		
		public static double eToTheX(double x) {
		   // Taylor series 1 + x + x²/2! + ... through x^9 / 9!.
		   double ans = 1 + x;
		    for (int i = 2; i < 10; i++) {
		        double temp = Location.pow(x, i);
		        double fact = Location.factorial(i);
		        ans += (temp/fact);
		    }
		    return ans;
		}

	public static int factorial(int arg) {
		// Returns 1 for arg of 0 or less. The int product overflows beyond 12!, while eToTheX
		// needs at most 9! = 362880.
		int ret = 1;
		for (int i = arg; i > 0; i--) {
		    ret *= i;
		}
		return ret;
	}


		
		public static double pow ( double arg, int times ) {
	        double ret = 1.0;
	        // Repeated multiplication over non-negative integer exponents only; times of 0 or less
	        // returns 1.0.
	        for ( int i = 1; i <= times; ++ i ) ret *= arg;
	        return ret;
	    }


	public String getUsername() {

		// Falls back from username to locationName to stationId, skipping null or empty values,
		// and returns "" if none is set.
		String strRet = "";

		if (username != null && username.length() > 0) {
			strRet = username;
		} else if (locationName != null && locationName.length() > 0) {
			strRet = locationName;
		} else if (stationId != null && stationId.length() > 0) {
			strRet = stationId;
		}

		return strRet;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isUs() {
		return us;
	}

	public void setUs(boolean us) {
		this.us = us;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIdAsString() {
		return String.valueOf(id);
	}

	public String getDma() {
		return dma;
	}

	public String toString() {
		String location = "";

		// Gives "City, State" for US locations and "City, Country" otherwise, or "" when either
		// part is null.
		if (isUs()) {
			if (city != null && state != null) {
				location = city + ", " + state;
			}
		} else {
			if (city != null && country != null) {
				location = city + ", " + country;
			}
		}

		return location;
	}

	public String toDebugString() {
		// Shows the center only, not the corners or any address field.
		return center.toString();
	}
}
