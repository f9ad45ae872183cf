/*
 * Maps the six-character sentence prefix, such as $GPGGA, to the parser that fills a FixBuilder,
 * using one shared table.
 */
package est.driver.gps;

import java.util.Hashtable;

public class NmeaParsers {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static NmeaParsers instance;
	
	protected Hashtable<String, SentenceListener> parsers = new Hashtable<String,SentenceListener>();
	protected SentenceListener defaultParser = new NullSentenceHandler(); 
	
	private NmeaParsers() {
		parsers.put("$GPRMC", new RmcParser());
		parsers.put("$GPVTG", new VtgParser());
		parsers.put("$GPGGA", new GgaParser());
		parsers.put("$GPGSA", new GsaParser());
	}
	
	public static NmeaParsers getInstance() {
		if (instance == null)
			instance = new NmeaParsers();
		return instance;
	}
	
	/**
	 * Sentences shorter than six characters, or with an unregistered prefix such as another talker
	 * ID like $GNGGA, get the do-nothing handler, so callers never receive null.
	 */
	public SentenceListener parserFor(String sentence) {
		if (sentence.length() < 6)
			return defaultParser;
		String prefix = sentence.substring(0,6);
		SentenceListener parser = parsers.get(prefix);
		if (parser == null)
			return defaultParser;
		else 
			return parser;
	}
	
}
