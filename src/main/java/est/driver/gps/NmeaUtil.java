/*
 * Parses NMEA number fields without throwing, and converts ddmm.mmmm coordinates to decimal
 * degrees.
 */
package est.driver.gps;

public class NmeaUtil {

	static double parseDoubleLenient(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			// On failure, the text before a '*' is retried so a trailing checksum is ignored:
			// "2.1*39" gives 2.1. An empty field, or one starting with '*', gives 0.
			int asterisk = value.indexOf("*");
			if (asterisk>=1)
				return parseDoubleLenient(value.substring(0,asterisk));
			else
				return 0;
		}
	}

	static float parseFloatLenient(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			int asterisk = value.indexOf("*");
			if (asterisk>=1)
				return parseFloatLenient(value.substring(0,asterisk));
			else
				return 0;
		}
	}

	static int parseIntLenient(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			int asterisk = value.indexOf("*");
			if (asterisk>=1)
				return parseIntLenient(value.substring(0,asterisk));
			else
				return 0;
		}
	}
	
	/**
	 * The digits above the hundreds are whole degrees and the rest are minutes: 5539.1195 gives 55
	 * + 39.1195/60, about 55.652 degrees.
	 */
	static double nmeaToDegrees(double value) {
		int ipart = (int)(value / 100);
		double fpart = value - ipart*100;
		
		return ipart + fpart / 60;
	}
	
	static double parseCoordinate(String value) {
		return nmeaToDegrees(parseDoubleLenient(value));
	}
	
}
