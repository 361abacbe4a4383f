/*
 * Bridges a StreamMetadataTask to Audio147725. Every result, including the null that follows an
 * error, is posted on as track info for the item. An unreachable or unparsable page also has its
 * URL recorded in lastBadHtml.
 */
package com.ralreza.lagubatak;

/**
 * Receives a live stream's status for Audio147725's track info. A stream whose status page can't
 * be had is remembered in lastBadHtml, so the next request for it skips the fetch.
 */
final class StreamMetadataCallback implements StreamInfoCallback
{
	final Audio147725 activity;
	final AudioItem item;

	StreamMetadataCallback(Audio147725 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamData data)
	{
		activity.postTrackInfo(item, data);
	}

	@Override
	public final void onError(String url, int result)
	{
		// -1: the server can't be reached; -3: its answer is not a status page.
		switch (result)
		{
			case -3:
			case -1:
				activity.lastBadHtml = url;
				break;
		}
	}
}
