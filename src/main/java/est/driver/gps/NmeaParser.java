/*
 * Feeds NMEA sentences one at a time into a shared FixBuilder, using the sentence-specific handler
 * that NmeaParsers picks. It emits a TrackPoint the first time the builder holds a complete fix.
 * The listener must be set before the first complete fix, since it is called without a null check.
 */
package est.driver.gps;

import est.driver.ESTApp;

public class NmeaParser {

    FixBuilder fixBuilder = new FixBuilder();
    private LocationConsumer listener;

    public void setListener(LocationConsumer listener) {
        this.listener = listener;
    }

    public void parse(String str) {
        if (str != null) {
            NmeaParsers.getInstance().parserFor(str).onSentence(str, this.fixBuilder);
            // valid is set right after emitting, so later sentences of the same fix do not emit it
            // again. A new GPS time resets the builder and allows the next fix.
            if (!this.fixBuilder.valid && this.fixBuilder.isComplete()) {
                TrackPoint fix = new TrackPoint(this.fixBuilder);
                this.fixBuilder.valid = true;
                // receivedAt is overwritten with the app's clock, replacing the value FixBuilder
                // stamped.
                fix.receivedAt = (ESTApp.getUtilsHolder().currentTime());
                this.listener.onFix(fix);
            }
        }
    }
}
