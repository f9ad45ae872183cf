/*
 * Second video background screen. Its next action goes to the screen chosen by the
 * lastScreenIsReferral argument, then records video2WasShown in the youtubeVideoStatus
 * preferences. newInstance and the three getters supply a new copy, the fixed video id and the
 * URLs.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.driver.common.TransitionType;

public class YoutubeBackground2Fragment extends YoutubeFragment
{

	@Override
	public void onNextClicked()
	{
		Bundle args = getArguments();
		if (args == null) return;

		boolean showReferralScreen = args.getBoolean("lastScreenIsReferral", true);

		// A true flag, which is also the default when the key is missing, calls showYoutubeOrNext;
		// false calls showSos.
		if (showReferralScreen)
		{
			getEstActivity().showYoutubeOrNext(false, 0, TransitionType.Next);
		} else
		{
			getEstActivity().showSos(false, TransitionType.Next);
		}

		// commit writes the flag synchronously, after navigation has been requested.
		SharedPreferences spref = getEstActivity().getSharedPreferences("youtubeVideoStatus", 0);
		SharedPreferences.Editor editor = spref.edit();
		editor.putBoolean("video2WasShown", true);
		editor.commit();
	}

	@Override
	public BaseFragment newInstance() {
		return new YoutubeBackground2Fragment();
	}

	@Override
	public String getVideoId()
	{
		return "8bapQJ6mdLM";
	}

	@Override
	public String getLandscapeUrl()
	{
		return "stub-youtube-background-2-land";
	}

	@Override
	public String getPortraitUrl()
	{
		return "stub-youtube-background-2-port";
	}
}
