/*
 * Takes the km/h ground speed from field 7 of a VTG sentence (0.776 in the example) into the
 * builder's accuracy slot, which TrackPoint(FixBuilder) copies into speed.
 */
package est.driver.gps;

public class VtgParser implements SentenceListener {

	//$GPVTG,115.31,T,128.31,M,0.419,N,0.776,K,A*28
	
	@Override
	public void onSentence(String rawSentence, FixBuilder builder) {
		String[] parts = rawSentence.split(",");
		
		if (parts.length < 8) // invalid sentence
			return;
		
		// An empty speed field leaves the builder's previous value in place.
		if (parts[7].length() > 0)
			builder.setAccuracy(NmeaUtil.parseFloatLenient(parts[7]));
		
	}

}
