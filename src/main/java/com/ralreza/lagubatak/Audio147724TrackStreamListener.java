/*
 * Stream-info callback for one AudioItem that forwards a successful StreamData, paired with that
 * item, to the activity's postTrackInfo.
 */
package com.ralreza.lagubatak;

final class Audio147724TrackStreamListener implements StreamInfoCallback
{
	final Audio147724 activity;
	final AudioItem    item;

	Audio147724TrackStreamListener(Audio147724 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamData trackInfo)
	{
		// The item kept at construction is passed along so postTrackInfo knows which entry the
		// stream data belongs to.
		activity.postTrackInfo(item, trackInfo);
	}

	@Override
	public final void onError(String url, int result)
	{
		// Only results -3 and -1 record the url in lastBadHtml; other codes are ignored.
		switch (result) {
		case -3:
		case -1:
			activity.lastBadHtml = url;
			break;
		}
	}
}
