/*
 * Requests a payment of an integer amount from a person's card to an account balance, with an
 * email address sent alongside.
 */
package est.driver.json;

public class PaymentToAccountBalanceRequest extends BlankRequest {
    
    public PaymentToAccountBalanceRequest(String email, long accountId, long personCardId, int amount) {
        put("email", email);
        put("account-id", accountId);
        put("person-card-id", personCardId);
        put("amount", amount);
    }
    
    @Override
    public String getEmptyCommand() {
        return "payment-to-account-balance";
    }

}
