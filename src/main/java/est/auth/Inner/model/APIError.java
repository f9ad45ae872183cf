/*
 * Carries an error's HTTP code, numeric status and message; -1 marks a number that was never set.
 */
package est.auth.Inner.model;

public class APIError {
    private int httpCode = -1;
    private int      status   = -1;
    private String   message  = null;

    public APIError() {
    }

    public APIError(String message) {
        this.message = message;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getStatusDescription() {
        // With status 404 the result is a fixed prefix followed by 404. The -1 default gives an
        // empty string, so a caller that appends it adds nothing.
        return status != -1 ? ". \u041a\u043e\u0434 \u043e\u0448\u0438\u0431\u043a\u0438 " + status : "";
    }
}
