package est.driver.json;

import com.google.gson.Gson;

import est.connection.messages.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Сообщение с текущими параметрами сессии
 */
public class SessionParam extends ApiRequest {

	@Override
	public ApiRequest newInstance() {
		return new SessionParam();
	}

	@Override
	public String getCommand() {
		return "session-param";
	}

	/**
	 * Дата, полученная от сервера
	 */
	public Long getDate() {
		// The boxed getters in this class return the value read for the key as is, which may be
		// null, so callers must check before unboxing.
		return getLongValue("dt");
	}

	/**
	 * Получить идентификатор активной зоны
	 */
	public Long getAreaId() {
		return getLongValue("area-id");
	}
	
	/**
	 * Получить длину очереди в зоне, в которой находится активный водитель
	 */
	public Integer getAreaQueue() {
		return getIntValue("area-queue");
	}

	/**
	 * Получить текущий статус водителя
	 * Сервер дает нам реальный статус водителя
	 */
	public Integer getDriverStatus() {
		return getIntValue("driver-status");
	}
	
	public Integer getOac() {
		return getIntValue("oac");
	}

	/**
	 * Получить признак фильтра паркингов
	 */
	public Integer getOptParkingFilter() {
		return getIntValue("opt-parking-filter");
	}

	/**
	 * Получить номер машины, привязанной к водителю
	 */
	public String getCarRegnum() {
		return getString("car-regnum");
	}

	/**
	 * Получить позывной, привязанный к водителю
	 */
	public String getCallsign() {
		return getString("callsign");
	}

	/**
	 * Получить имя дивизиона, к которому привязан водитель
	 */
	public String getOrgLock() {
		return getString("org-lock");
	}
	

	/**
	 * Может ли водитель в настоящий момент снять себя с текущего транспортного средства
	 * 0 - не может снять себя с ТС
	 * 1 - может
	 */
	public boolean isDriverUnsetAllowed() {
		// Any value other than exactly 1, including a missing key, means the driver may not unset
		// himself.
		return optInt("allow-driver-to-unset-himself", 0) == 1;
	}
	
	
	/**
	 * Получить измененные балансы водителя
	 */
	public ArrayList<Balance> getBalanceUpdates() {
		ArrayList<Balance> results = new ArrayList<Balance>();
		final Gson gson = new Gson(); 
		// массив балансов
		JSONArray jsonArray = getJSONArray("balance-update");
		
		// добавляем все не-NULL объекты в массив
		if (jsonArray != null && jsonArray.length() > 0) {
			Balance balance;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					balance = gson.fromJson(jsonArray.getJSONObject(i).toString(), Balance.class);
					
					if (balance != null) {
						results.add(balance);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return results;
	}


}
