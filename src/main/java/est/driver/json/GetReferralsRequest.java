/*
 * Requests referrals; the camel-case officeId key is sent only when the id is non-zero.
 */
package est.driver.json;

public class GetReferralsRequest extends BlankRequest {

    public GetReferralsRequest(long officeId) {
        if (officeId != 0) {
            put("officeId", officeId);
        }
    }

    @Override
    public String getEmptyCommand() {
        return "get-referrals";
    }

}
