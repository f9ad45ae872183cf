/*
 * Reads the session parameters the server sends for a driver: id, name, accounts, currencies and
 * driver info. Array and object entries become model objects through Gson. Each account also takes
 * the balance from the app-wide driver state when one exists, so results depend on that state at
 * call time. getActiveAccount builds on getAccounts.
 */
package est.driver.json;

import com.google.gson.Gson;

import est.connection.messages.ApiRequest;
import est.driver.ESTApp;
import est.driver.user.DriverState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Сообщение "session-fix-param"
 */
public class DriverSession extends ApiRequest {
	
	@Override
	public ApiRequest newInstance() {
		return new DriverSession();
	}

	@Override
	public String getCommand() {
		return "session-fix-param";
	}

	public long getDriverId() {
		return optLong("driver-id", 0L);
	}
	
	/**
	 * Получить активный счет водителя
	 */
	public DrvAccount getActiveAccount() {
		// The method scans the list from getAccounts and keeps the last account with current 1.
		// getAccounts inserts each current account at the front, so JSON order A(current), B,
		// C(current) gives the list C, A, B, and A is returned. It returns null when no account is
		// current.
		ArrayList<DrvAccount> accounts = getAccounts();
		DrvAccount curAccount = null;
		
		if (accounts != null && accounts.size() > 0) {
			for (DrvAccount account: accounts) {
				if (account.getCurrent() == 1) {
					curAccount = account;
				}
			}
		}
		
		return curAccount;
	}

	/**
	 * Получить все счета водителя
	 */
	public ArrayList<DrvAccount> getAccounts() {
		// Returns a new list, empty when "accounts" is absent or empty, with current accounts
		// moved to the front.
		ArrayList<DrvAccount> accountList = new ArrayList<DrvAccount>();
		final Gson gson = new Gson(); 
		// массив счетов
		JSONArray jsonArray = getJSONArray("accounts");
		
		DriverState driverState = ESTApp.instance.user.driverState;
		
		// добавляем все не-NULL объекты в массив
		if (jsonArray != null && jsonArray.length() > 0) {
			DrvAccount account;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				// An entry that is not a JSON object raises JSONException, which is printed before
				// the loop goes on to the next entry.
				try {
					account = gson.fromJson(
							jsonArray.getJSONObject(i).toString(),
							DrvAccount.class);
					
					if (account != null) {
						// Допишем баланс из последнего driver-state
						if (driverState != null) {
							driverState.applyBalance(account);
						}
						
						if (account.getCurrent() == 1) {
							accountList.add(0, account);
						} else {
							accountList.add(account);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return accountList;
	}

	/**
	 * Получить все валюты водителя
	 */
	public ArrayList<DrvCurrency> getCurrencies() {
		// Same pattern as getAccounts over "currency", with no balance step and no reordering.
		ArrayList<DrvCurrency> currencyList = new ArrayList<DrvCurrency>();
		final Gson gson = new Gson(); 
		// массив валют
		JSONArray jsonArray = getJSONArray("currency");
		
		// добавляем все не-NULL объекты в массив
		if (jsonArray != null && jsonArray.length() > 0) {
			DrvCurrency currency;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					currency = gson.fromJson(
							jsonArray.getJSONObject(i).toString(),
							DrvCurrency.class);
					
					if (currency != null) {
						currencyList.add(currency);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return currencyList;
	}
	
	public DriverInfo2 getDriverInfo() {
		final Gson gson = new Gson(); 
		
		// Without "driver-info" the method returns null; the cast assumes the value is a JSON
		// object.
		JSONObject json = (JSONObject) getValue("driver-info");
		if (json != null) {
			return gson.fromJson(json.toString(), DriverInfo2.class);
		}
		return null;
	}
	
	public String getDriverFio() {
		return getString("driver-fio");
	}
}
