/*
 * Requests card payment history for an account; min-date, max-date and limit are each sent only
 * when non-null, so a null leaves that bound unset.
 */
package est.driver.json;

public class CardPaymentHistoryRequest extends BlankRequest {

    public CardPaymentHistoryRequest(long id, String minDate, String maxDate, Long limit) {
        put("account-id", id);
        if (minDate != null) {
            put("min-date", minDate);
        }
        if (maxDate != null) {
            put("max-date", maxDate);
        }
        if (limit != null) {
            put("limit", limit);
        }
    }

    @Override
    public String getEmptyCommand() {
        return "get-card-payment-history";
    }

}
