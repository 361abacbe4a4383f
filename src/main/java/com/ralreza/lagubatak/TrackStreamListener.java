/*
 * Passes stream info for one item to postTrackInfo on the activity. For error codes -3 and -1 it
 * stores the URL in lastBad7Html, and it ignores any other code.
 */
package com.ralreza.lagubatak;

final class TrackStreamListener implements StreamInfoCallback
{
	final Audio147541 activity;
	final AudioItem    item;

	TrackStreamListener(Audio147541 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamData trackInfo)
	{
		activity.postTrackInfo(item, trackInfo);
	}

	@Override
	public final void onError(String url, int result)
	{
		switch (result) {
		case -3:
		case -1:
			activity.lastBad7Html = url;
			break;
		}
	}
}
