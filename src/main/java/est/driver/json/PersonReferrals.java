/*
 * Reads the "person-referrals" message, turning its "client" and "driver" arrays into Referral
 * lists through Gson.
 */
package est.driver.json;

import com.google.gson.Gson;

import est.connection.messages.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Сообщение person-referrals
 */
public class PersonReferrals extends ApiRequest {

	@Override
	public ApiRequest newInstance() {
		return new PersonReferrals();
	}

	@Override
	public String getCommand() {
		return "person-referrals";
	}

	/**
	 * Получить список рефералов-клиентов
	 */
	public ArrayList<Referral> getClientReferrals() {
		// The method never returns null; a missing or empty "client" array gives an empty list.
		ArrayList<Referral> results = new ArrayList<Referral>();
		final Gson gson = new Gson(); 
		// массив рефералов
		JSONArray jsonArray = getJSONArray("client");
		
		// добавляем все не-NULL объекты в массив
		if (jsonArray != null && jsonArray.length() > 0) {
			Referral referral;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// An entry that is not a JSON object raises JSONException, which is printed
					// before the loop goes on; null Gson results are dropped.
					referral = gson.fromJson(jsonArray.getJSONObject(i).toString(), Referral.class);
					
					if (referral != null) {
						results.add(referral);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return results;
	}

	/**
	 * Получить список рефералов-водителей
	 */
	public ArrayList<Referral> getDriverReferrals() {
		// Mirrors getClientReferrals over the "driver" key, with the same empty-list and skip
		// rules.
		ArrayList<Referral> results = new ArrayList<Referral>();
		final Gson gson = new Gson(); 
		// массив рефералов
		JSONArray jsonArray = getJSONArray("driver");
		
		// добавляем все не-NULL объекты в массив
		if (jsonArray != null && jsonArray.length() > 0) {
			Referral referral;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					referral = gson.fromJson(jsonArray.getJSONObject(i).toString(), Referral.class);
					
					if (referral != null) {
						results.add(referral);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return results;
	}
}
