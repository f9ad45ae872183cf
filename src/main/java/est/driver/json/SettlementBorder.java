package est.driver.json;

import est.connection.messages.ApiRequest;

import org.json.JSONArray;

/**
 * Сообщение "Settlement border"
 */
public class SettlementBorder extends ApiRequest {

	@Override
	public ApiRequest newInstance() {
		return new SettlementBorder();
	}

	@Override
	public String getCommand() {
		return "settlement-border";
	}

	/**
	 * Each id getter returns null when its key is absent.
	 */
	public Long getCityId() {
		return getLongValue("city-id");
	}

	public Long getSettlementId() {
		return getLongValue("settlement-id");
	}

	public Long getVersion() {
		return getLongValue("version");
	}

	/**
	 * Each element of "border" is wrapped in its own ScLocation. Any failure, such as a missing
	 * key or a non-object element, returns null for the whole border instead of a partial array;
	 * an empty array gives length 0.
	 */
	public ScLocation[] getBorder() {
		try {
			JSONArray jsonArray = this.json.getJSONArray("border");
			ScLocation[] border = new ScLocation[jsonArray.length()];
			for (int i = 0; i < border.length; i++) {
				border[i] = new ScLocation();
				border[i].setJson(jsonArray.getJSONObject(i));
			}
			return border;
		} catch (Exception e) {
			return null;
		}
	}
	
}
