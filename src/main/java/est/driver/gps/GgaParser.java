/*
 * Copies a GGA sentence into the shared FixBuilder: time, satellite count and field 9 on every
 * valid sentence, then the quality value and position only while the builder is not complete.
 */
package est.driver.gps;

public class GgaParser implements SentenceListener {

	//example:
	// $GPGGA,134742.475,5539.1195,N,03739.3520,E,1,09,0.9,147.580,M,14.000,M,,*6D

	@Override
	public void onSentence(String rawSentence, FixBuilder builder) {
		String[] parts = rawSentence.split(",");
		
		if (parts.length < 9) // invalid sentence
			return;
	  
		// Field 1 is hhmmss.sss read as one number, so 134742.475 rounds to 134742; an empty or
		// unparsable time gives 0 and the sentence is dropped.
		long date = Math.round(NmeaUtil.parseDoubleLenient(parts[1]));
		
		if (date == 0)
			return; // invalid result
		
		builder.setGpsTime(date);
		builder.satellites = NmeaUtil.parseIntLenient(parts[7]);
		
		// Field 9 is altitude in GGA (147.580 in the example); TrackPoint(FixBuilder) carries the
		// builder's heading into its altitude.
		if (parts.length > 9)
			builder.heading = NmeaUtil.parseFloatLenient(parts[9]);
		
		if (builder.isComplete())
			return;
		
		// Field 6 is fix quality. With quality 1, field 8 (HDOP, 0.9 in the example) goes to the
		// speed slot; otherwise 50 goes there, and TrackRecorder.addPoint rejects that value once
		// it becomes the point's accuracy.
		if (!parts[6].equals("1")) {
			builder.setSpeed(50);
		} else {
			builder.setSpeed(NmeaUtil.parseFloatLenient(parts[8]));
		}
		
		double lat = NmeaUtil.parseCoordinate(parts[2]);
		builder.setLatitude((parts[3].equals("S") || parts[3].equals("s")) ? -lat : lat);
		
		double lon = NmeaUtil.parseCoordinate(parts[4]);
		builder.setLongitude((parts[5].equals("W") || parts[5].equals("w")) ? -lon : lon);
		
	
	}

}
