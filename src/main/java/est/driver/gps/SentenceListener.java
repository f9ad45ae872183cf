/*
 * Receives one NMEA sentence together with the FixBuilder that collects the fix currently being
 * assembled.
 */
package est.driver.gps;

public interface SentenceListener {
    void onSentence(String str, FixBuilder fixBuilder);
}
