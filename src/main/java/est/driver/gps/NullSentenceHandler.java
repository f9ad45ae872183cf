/*
 * Ignores every sentence; NmeaParsers returns it for short or unknown sentences.
 */
package est.driver.gps;

public class NullSentenceHandler implements SentenceListener {

	@Override
	public void onSentence(String rawSentence, FixBuilder builder) {
		// nop
	}

}
