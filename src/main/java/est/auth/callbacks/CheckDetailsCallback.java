/*
 * Declares two hooks: one receives an ArrayList of CheckDetails, the other an APIError. It has no
 * start hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Check.CheckDetails;

import java.util.ArrayList;

public interface CheckDetailsCallback {

	void onLoaded(ArrayList<CheckDetails> result);
	void onError(APIError error);

}
