/*
 * Takes the HDOP and VDOP fields of a GSA sentence into the builder's speed and climb slots. In
 * the example, parts[16] is 1.3 and parts[17] is "2.1*39", which lenient parsing reads as 2.1.
 */
package est.driver.gps;

public class GsaParser implements SentenceListener {

	//$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39
	
	@Override
	public void onSentence(String rawSentence, FixBuilder builder) {
		String[] parts = rawSentence.split(",");
		
		if (parts.length >= 17) {
			if (parts[16].length() != 0) {
				float value = NmeaUtil.parseFloatLenient(parts[16]);
				// A zero or unparsable HDOP is stored as 50, the accuracy bound
				// TrackRecorder.addPoint rejects.
				builder.setSpeed(value == 0 ? 50 : value);
			}	
		}
		
		if (parts.length >= 18) {
			builder.climb = NmeaUtil.parseFloatLenient(parts[17]);
		}
		
	}

}
