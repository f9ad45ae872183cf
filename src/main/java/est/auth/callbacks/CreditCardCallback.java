/*
 * Declares two hooks: one receives an ArrayList of CreditCard, the other an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;

import java.util.ArrayList;

public interface CreditCardCallback {

	void onLoaded(ArrayList<CreditCard> result);
	void onError(APIError error);

}
