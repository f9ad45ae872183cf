/*
 * Keeps parallel lists of prototype messages and callbacks, filled by register. dispatch parses a
 * payload, and for every command key finds each prototype with that command. From it, it creates a
 * fresh message for each object (a single object, or each element of an array), loads the fields
 * into it and calls the matching callback.
 */
package est.connection.routing;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import est.connection.messages.ApiRequest;

/**
 * Routes the messages of one payload to the callbacks registered for their commands, in the
 * payload's order.
 */
public class RequestQueue {

    public interface Callback {
        void onResponse(ApiRequest request);
    }

    /**
     * Parallel lists in which index i of one belongs to index i of the other; register always adds
     * to both, so they keep the same length.
     */
    private final ArrayList<ApiRequest> prototypes = new ArrayList<>();
    private final ArrayList<Callback> callbacks = new ArrayList<>();

    public RequestQueue register(ApiRequest prototype, Callback callback) {
        prototypes.add(prototype);
        callbacks.add(callback);
        // Returns the queue so that registrations can be chained.
        return this;
    }

    public void dispatch(String payload) {
        JSONObject all;
        try {
            all = new JSONObject(payload);
        } catch (Exception e) {
            // A payload that cannot be parsed is dropped without calling any callback.
            return;
        }
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            String command = keys.next();
            Object value = all.opt(command);
            // Every matching registration is served, so a command registered twice reaches both
            // callbacks, each with its own new message.
            for (int i = 0; i < prototypes.size(); i++) {
                if (!command.equals(prototypes.get(i).getCommand()))
                    continue;
                // A value that is neither an object nor an array, such as a string or a number,
                // reaches no callback.
                if (value instanceof JSONArray) {
                    JSONArray list = (JSONArray) value;
                    for (int j = 0; j < list.length(); j++)
                        deliver(i, list.optJSONObject(j));
                } else if (value instanceof JSONObject) {
                    deliver(i, (JSONObject) value);
                }
            }
        }
    }

    private void deliver(int i, JSONObject fields) {
        ApiRequest message = prototypes.get(i).newInstance();
        // A prototype whose newInstance returns null never receives anything.
        if (message == null || fields == null)
            return;
        message.load(fields);
        callbacks.get(i).onResponse(message);
    }
}
