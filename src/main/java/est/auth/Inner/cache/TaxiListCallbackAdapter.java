/*
 * Adapts a Retrofit taxi-list response to a TaxiListCallback. An HTTP success whose result state
 * is 0 delivers the taxi list, and any other response or a network failure calls onEmpty. The
 * callback field must be set before the call completes.
 */
package est.auth.Inner.cache;

import est.auth.Inner.api.callback.TaxiListCallback;
import est.auth.Inner.response.TaxisResponse;
import est.auth.Responses.Taxi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TaxiListCallbackAdapter implements Callback<TaxisResponse> {
    TaxiListCallback callback;

    @Override
    public void onResponse(Call<TaxisResponse> call, Response<TaxisResponse> response) {
        if (response.isSuccessful() && response.body().getResult().getResultState() == 0) {
            ArrayList<Taxi> items = response.body().getTaxis();
            callback.onTaxisReceived(items);
        } else {
            callback.onEmpty();
        }
    }

    @Override
    public void onFailure(Call<TaxisResponse> call, Throwable t) {
        callback.onEmpty();
    }
}
