/*
 * Callback contract delivering a list of CreditCard objects through one method, and an APIError
 * through onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;

import java.util.ArrayList;

public interface CreditCardsCallback {
    void onCreditCardsReceived(ArrayList<CreditCard> cards);

    void onError(APIError error);
}
