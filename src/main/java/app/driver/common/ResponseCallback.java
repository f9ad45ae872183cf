/*
 * Receives a command's CommandResult, or a bare failure signal without details.
 */
package app.driver.common;

import est.driver.json.CommandResult;

public interface ResponseCallback {
    void onFailure();

    void onResponse(CommandResult commandResult);
}
