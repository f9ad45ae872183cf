/*
 * Callback contract delivering a Country together with a phone string, plus a separate
 * argument-free success signal.
 */
package est.auth.Inner.api.callback;

import est.auth.Responses.Country;

public interface CountryPhoneCallback {
    void onCountryPhoneReceived(Country country, String phone);

    void onSuccess();
}
