/*
 * Converts each object of the "payments" array of a "payment-history" message into a DrvPayment
 * with Gson.
 */
package est.driver.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.gson.Gson;

import est.connection.messages.ApiRequest;

public class PaymentHistoryRequest extends ApiRequest {
	
	@Override
	public ApiRequest newInstance() {
		return new PaymentHistoryRequest();
	}
	
	/**
	 * Never returns null: a missing or empty array yields an empty list, and elements that aren't
	 * JSON objects or map to null are skipped.
	 */
	public ArrayList<DrvPayment> getPayments() {
		ArrayList<DrvPayment> result = new ArrayList<DrvPayment>();
		Gson gson = new Gson();
		JSONArray jArray = getArray("payments");
		DrvPayment payment;
		if (jArray != null && jArray.length() > 0) {
			for (int i=0; i < jArray.length(); i++) {
				try {
					payment = gson.fromJson(jArray.getJSONObject(i).toString(), DrvPayment.class);
					if (payment != null) {
						result.add(payment);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	
	@Override
	public String getCommand() {
		return "payment-history";
	}

}
