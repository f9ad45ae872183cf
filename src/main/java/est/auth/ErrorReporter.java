/*
 * Every show overload ends in a long Toast. With an error alone, the error's message is used as
 * the text. The text, with null read as empty, is joined to the error's status description with no
 * separator in between.
 */
package est.auth;

import android.content.Context;
import android.widget.Toast;

import est.auth.Inner.model.APIError;

/**
 * Shows the service's errors to the user: the error's message, or the given text, with its code.
 */
public class ErrorReporter {
    private final Context context;

    public ErrorReporter(Context context) {
        this.context = context;
    }

    public void show(APIError error) {
        show(error.getMessage(), error);
    }

    public void show(String text, APIError error) {
        // There is no space between the two parts, so any separator has to end the given text.
        show((text != null ? text : "") + error.getStatusDescription());
    }

    public void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
