/*
 * Reads one "shift" entry: id, name, coefficient, duration, start time as number and text, and an
 * "nsa" value.
 */
package est.driver.json;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;

/**
 * Сообщение "shift"
 */
public class Shift extends AbstractMessage {

	@Override
	public ApiRequest newInstance() {
		return new Shift();
	}

	@Override
	public String getCommand() {
		return "shift";
	}

	public long getId() {
		// The id falls back to 0 when it is absent, while the other getters return null for
		// missing keys.
		return optLong("id", 0L);
	}

	public String getName() {
		return getString("n");
	}

	public Float getCoefficient() {
		return getFloatValue("c");
	}

	/**
	 * Длительность смены
	 */
	public Integer getDuration() {
		return getIntValue("dur");
	}

	/**
	 * Время начала смены
	 */
	public Long getStartDt() {
		return getLongValue("st-dt");
	}

	/**
	 * Начало смены строкой
	 */
	public String getStartDtStr() {
		return getString("st-dt-str");
	}

	public Integer getNsa() {
		return getIntValue("nsa");
	}

}
