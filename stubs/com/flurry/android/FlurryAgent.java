// Stand-in for the Flurry analytics service, which is not rebuilt here: no served version of
// com.flurry.android:analytics has onPageView(), so page views are only written to the log.
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent
{
	public static void onPageView()
	{
		Log.i("FlurryAgent", "onPageView");
	}
}
