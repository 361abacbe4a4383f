/*
 * Shows info for an item and its fetched StreamData. After removing dialog 3, it fills the fields
 * through setTrackInfo, opens dialog 2 and then asks the activity to cache the track.
 */
package com.ralreza.lagubatak;

final class Audio147724ShowTrackInfoRunnable implements Runnable
{
	final Audio147724 activity;
	final AudioItem   item;
	final StreamData  stream;

	Audio147724ShowTrackInfoRunnable(Audio147724 activity, AudioItem item, StreamData stream) {
    	this.activity = activity;
    	this.item = item;
    	this.stream = stream;
	}

    @Override
    public final void run()
    {
    	activity.removeDialog(3);

    	activity.setTrackInfo(item, stream);
    	activity.prepareTrackInfoDialog();

    	activity.showingTrackInfo = true;
    	activity.showDialog(2);

    	activity.requestTrackCache(item);
    }
}
