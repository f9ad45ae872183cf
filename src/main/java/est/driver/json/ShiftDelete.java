/*
 * Reads the "shift-del" message, which carries two arrays of shift ids under "ids" and "sell-ids".
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

import org.json.JSONArray;

/**
 * Сообщение "shift-del"
 */
public class ShiftDelete extends ApiRequest {

	@Override
	public ApiRequest newInstance() {
		return new ShiftDelete();
	}

	@Override
	public String getCommand() {
		return "shift-del";
	}

	/**
	 * The method copies "ids" into a long array. A missing key or a non-numeric element returns
	 * null instead of a partial array, and an empty array gives length 0.
	 */
	public long[] getIds() {
		try {
			JSONArray jsonArray = this.json.getJSONArray("ids");
			long[] ids = new long[jsonArray.length()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = jsonArray.getLong(i);
			}
			return ids;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same rules as getIds, applied to "sell-ids".
	 */
	public long[] getSellIds() {
		try {
			JSONArray jsonArray = this.json.getJSONArray("sell-ids");
			long[] ids = new long[jsonArray.length()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = jsonArray.getLong(i);
			}
			return ids;
		} catch (Exception e) {
			return null;
		}
	}

}
