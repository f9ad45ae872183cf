/*
 * First of two video background screens. Its next action opens the second screen, passing on the
 * lastScreenIsReferral flag (true when absent). It then records video1WasShown in the
 * youtubeVideoStatus preferences. The remaining methods return a new instance, the fixed video id
 * and the two URLs.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.driver.common.TransitionType;

public class YoutubeBackground1Fragment extends YoutubeFragment
{

	@Override
	public void onNextClicked()
	{
		Bundle args = getArguments();
		// Without arguments, nothing happens: no navigation and no shown flag.
		if (args == null) return;

		boolean showReferralScreen = args.getBoolean("lastScreenIsReferral", true);

		getEstActivity().showYoutubeBackground2(showReferralScreen, TransitionType.Next);

		SharedPreferences spref = getEstActivity().getSharedPreferences("youtubeVideoStatus", 0);
		SharedPreferences.Editor editor = spref.edit();
		editor.putBoolean("video1WasShown", true);
		editor.commit();
	}

	@Override
	public BaseFragment newInstance()
	{
		return new YoutubeBackground1Fragment();
	}

	@Override
	public String getVideoId()
	{
		return "gBK0kqmd-7E";
	}

	@Override
	public String getLandscapeUrl()
	{
		return "stub-youtube-background-1-land";
	}

	@Override
	public String getPortraitUrl()
	{
		return "stub-youtube-background-1-port";
	}
}
