package com.ralreza.lagubatak;

final class PlayStartRunnable implements Runnable
{
	final Audio147724 activity;
	final AudioItem   item;
	final StreamInfo  stream;

	PlayStartRunnable(Audio147724 activity, AudioItem item, StreamInfo stream) {
    	this.activity = activity;
    	this.item = item;
    	this.stream = stream;
	}

    @Override
    public final void run()
    {
    	activity.removeDialog(3);

    	Audio147724.postTrackInfo(activity, item, stream);
    	Audio147724.prepareTrackInfoDialog(activity);

    	activity.showingTrackInfo = true;
    	activity.showDialog(2);

    	Audio147724.requestTrackCache(activity, item.getId());
    }
}
