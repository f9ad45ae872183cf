/*
 * Reads an "odel" message: the "l-type" line type, defaulting to 0, and the "s-ids" array of
 * service ids.
 */
package est.driver.json;

import org.json.JSONArray;

import est.connection.messages.ApiRequest;

public class LineTypeRequest extends ApiRequest {
	
	public LineTypeRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new LineTypeRequest();
	}
	
	public int getLineType() {
		return optInt("l-type", 0);
	}
	
	/**
	 * Returns null rather than a partial array when "s-ids" is missing or any element can't be
	 * read as a string.
	 */
	public String[] getServiceIds() 
	{
		try {
			JSONArray ja = json.getJSONArray("s-ids");
            int count = ja.length();
            String[] sids = new String[count];
            for(int i = 0; i < count; i++) {
            	sids[i] = ja.getString(i);
            }
            return sids;
        }
		catch (Exception e) {
		   return null;
		}
	}
	
	@Override
	public String getCommand() {
		return "odel";
	}

}
