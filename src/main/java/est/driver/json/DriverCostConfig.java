package est.driver.json;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;

import org.json.JSONObject;

/**
 * Сообщение DriverCostConfig
 */
public class DriverCostConfig extends AbstractMessage {

	/**
	 * All factors start at 0 until they are set.
	 */
	public static class CostRates {
		
		public float distanceFactor = 0;
		public float timeFactor = 0;
		public float flatFactor = 0;
		public float extraFactor = 0;
	}

	DriverCostConfig(JSONObject json) {
		setJson(json);
	}

	@Override
	public ApiRequest newInstance() {
		// Passes null as the json to the constructor.
		return new DriverCostConfig(null);
	}

	@Override
	public String getCommand() {
		return "dct";
	}


	/**
	 * Вернуть значение имени для отображения
	 */
	public String getName() {
		return getString("n");
	}

	/**
	 * Вернуть значение стоимости одной единицы длины маршрута
	 */
	public double getCdu() {
		// The cost getters in this class return 0.0 when their key is missing.
		return optDouble("cdu", 0.0);
	}

	/**
	 * Вернуть значение стоимости одной единицы времени маршрута
	 */
	public double getCdtu() {
		return optDouble("cdtu", 0.0);
	}

	public double getCtu() {
		return optDouble("ctu", 0.0);
	}

	public double getCp() {
		return optDouble("cp", 0.0);
	}

	public double getPd() {
		return optDouble("pd", 0.0);
	}

	public double getPt() {
		return optDouble("pt", 0.0);
	}

	public double getP() {
		return optDouble("p", 0.0);
	}

	/**
	 * Вернуть признак "disable-driver-check-editing"
	 */
	public int getDisableDriverCheckEditing() {
		return optInt("disable-driver-check-editing", 0);
	}

	/**
	 * Вернуть режим расчета стоимости поездки.
	 * Если "cost-calc-mode" не задан: 1 при "prelim-cost-calc" = 1, иначе 2
	 */
	public int getCostCalcMode() {
		// Falls back when "cost-calc-mode" is absent or not an int. Example: no mode and
		// "prelim-cost-calc" = 1 gives 1; "prelim-cost-calc" = 0 or missing gives 2.
		try {
			return json.getInt("cost-calc-mode");
		} catch (Exception e) {
			int costCalcMode = 2;
			try {
				costCalcMode = json.getInt("prelim-cost-calc") == 1 ? 1 : 2;
			} catch (Exception e1) {
			}
			return costCalcMode;
		}
	}

	@Override
	protected void onParsed() {
	}

}
