/*
 * Dispatches one JSON payload through a RequestQueue with handlers for two message types and
 * checks the order in which they are called.
 */
package est.connection.routing;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import est.connection.messages.ApiRequest;
import est.driver.json.CommandResult;
import est.driver.json.RivRequest;

public class RequestQueueTest {

    /** Data that a command returns must reach its handlers before the command's result does. */
    @Test
    public void messagesArriveInPayloadOrderOneForEachArrayEntry() {
        final ArrayList<String> seen = new ArrayList<>();
        RequestQueue.Callback record = new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest request) {
                seen.add(request instanceof RivRequest ? "riv " + ((RivRequest) request).getId()
                        : "result " + ((CommandResult) request).getCmdName());
            }
        };
        // The riv array yields one message per entry and comes before cmd-result in the payload;
        // odel has no registered handler and adds nothing to the record.
        new RequestQueue().register(new CommandResult(), record).register(new RivRequest(), record)
                .dispatch("{\"riv\":[{\"id\":1,\"v\":2},{\"id\":3}],\"odel\":{},\"cmd-result\":{\"cmd-name\":\"get-route\",\"ok\":1}}");
        assertEquals("[riv 1, riv 3, result get-route]", seen.toString());
    }
}
