/*
 * Status envelope whose payload array maps to an ArrayList of CreditCard; getPayload yields null
 * when the payload key is missing.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.CreditCard;

import java.util.ArrayList;

public class CreditCardsResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private ArrayList<CreditCard> payload;

    public ArrayList<CreditCard> getPayload() {
        return payload;
    }
}
