/*
 * Reads a server command result: the command name, the ok flag, the error text and the error code,
 * with 0 passed as the fallback for ok and err-code.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class CommandResult extends ApiRequest {

    @Override
    public ApiRequest newInstance() {
        return new CommandResult();
    }

    public String getCmdName() {
        return getString("cmd-name");
    }

    public int getOk() {
        return getInt("ok", 0);
    }

    public String getErrorMessage() {
        return getString("err");
    }

    public int getErrorCode() {
        return getInt("err-code", 0);
    }

    @Override
    public String getCommand() {
        return "cmd-result";
    }

}
