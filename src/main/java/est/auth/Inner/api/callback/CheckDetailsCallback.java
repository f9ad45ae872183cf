/*
 * Callback contract delivering a list of CheckDetails through one method, and an APIError through
 * onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Check.CheckDetails;

import java.util.ArrayList;

public interface CheckDetailsCallback {
    void onCheckDetailsReceived(ArrayList<CheckDetails> array);

    void onError(APIError error);
}
