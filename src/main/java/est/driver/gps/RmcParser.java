/*
 * Reads an RMC sentence into the builder. Time and date are taken always; position, the validity
 * marker, speed and course are taken only while the builder is not complete.
 */
package est.driver.gps;

public class RmcParser implements SentenceListener {

	//example:
	// $GPRMC,220805.000,V,5538.5102,N,03736.3066,E,0.010,,120612,,,A*73
	
	@Override
	public void onSentence(String rawSentence, FixBuilder builder) {
		
		String[] parts = rawSentence.split(",");
		
		if (parts.length < 9) // invalid sentence
			return;
	  
		// A time of 220805.000 rounds to 220805. An empty or unparsable field gives 0 and the
		// whole sentence is ignored.
		long date = Math.round(NmeaUtil.parseDoubleLenient(parts[1]));
		
		if (date == 0)
			return; // invalid result
		
		builder.setGpsTime(date);
			
		if (parts.length > 9) {
			// Field 9 is the ddmmyy date (120612 in the example) and is passed with the time. A
			// sentence that split shortens before it sets only the time.
			int dateDmy = NmeaUtil.parseIntLenient(parts[9]);
			builder.setDate(date, dateDmy);
		}
			
		if (builder.isComplete())
			return;
		
		// Status V, as in the example, stores 50 in the speed slot. TrackPoint(FixBuilder) takes
		// accuracy from that slot, and TrackRecorder.addPoint keeps only accuracy below 50.
		if (!parts[2].equals("A")) {
			// invalid value, purge
			builder.setSpeed(50);
		}
		
		double lat = NmeaUtil.parseCoordinate(parts[3]);
		builder.setLatitude((parts[4].equals("S") || parts[4].equals("s")) ? -lat : lat);
		
		double lon = NmeaUtil.parseCoordinate(parts[5]);
		builder.setLongitude((parts[6].equals("W") || parts[6].equals("w")) ? -lon : lon);
		
		// Field 7 is in knots, and times 1.852 gives km/h, so 10 knots become 18.52.
		// TrackPoint(FixBuilder) copies the builder's accuracy into its speed.
		float speed = NmeaUtil.parseFloatLenient(parts[7]);
		builder.setAccuracy(speed * 1.852f);
		// Field 8 is course over ground. It is empty in the example and so becomes 0, truncated to
		// whole degrees, and it ends up as TrackPoint.bearing.
		builder.fixType = (int)NmeaUtil.parseFloatLenient(parts[8]);
	}

}
