/*
 * Reads the text and id of a "msg" message, and also carries public display texts and click
 * listeners that nothing here fills from the JSON.
 */
package est.driver.json;

import android.view.View;

import est.connection.messages.ApiRequest;

public class MessageRequest extends ApiRequest {
	public String titleText, subText, detailText, bodyText;
	public View.OnClickListener positiveClickListener, negativeClickListener;
	/**
	 * Defaults: not cancelable, and icon resource 0.
	 */
	public boolean cancelable = false;
	public int iconRes = 0;

	@Override
	public ApiRequest newInstance() {
		return new MessageRequest();
	}

	public String getText() {
		return getString("txt");
	}
	
	public long getId() {
		return optLong("id", 0L);
	}

	@Override
	public String getCommand() {
		return "msg";
	}

}
