/*
 * Gson-mapped balance holding a currency and the amount read from the JSON key "saldo"; absent
 * keys leave null or 0.0.
 */
package est.driver.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Balance {
	@Expose
	@SerializedName("currency")
	private String currency;

	@Expose
	@SerializedName("saldo")
	private double balance;

	public String getCurrency() {
		return currency;
	}

	public double getBalance() {
		return balance;
	}
}
