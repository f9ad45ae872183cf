/*
 * Reads the "ids" array of a "msg-del" message into a long array.
 */
package est.driver.json;

import org.json.JSONArray;

import est.connection.messages.ApiRequest;

public class DeleteMessagesRequest extends ApiRequest {
	@Override
	public ApiRequest newInstance() {
		return new DeleteMessagesRequest();
	}
	
	/**
	 * Returns null, not an empty array, when "ids" is absent or any element can't be read as a
	 * long; an empty JSON array gives a zero-length result.
	 */
	public long[] getIds()
	{
		try {
			JSONArray ja = json.getJSONArray("ids");
            int count = ja.length();
            long[] ids = new long[count];
            for(int i = 0; i < count; i++) {
            	ids[i] = ja.getLong(i);
            }
            return ids;
        }
		catch (Exception e) {
		   return null;
		}
	}
	
	@Override
	public String getCommand() {
		return "msg-del";
	}
}
