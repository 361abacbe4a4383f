package com.ralreza.lagubatak;

final class AltPlaybackStartRunnable implements Runnable
{
	final Audio147724 activity;
	final AudioItem    item;

	AltPlaybackStartRunnable(Audio147724 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
	}

	@Override
    public final void run()
    {
    	activity.removeDialog(3);

    	Audio147724.clearTrackInfo(activity);
    	Audio147724.updateTrackInfoViews(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();

    	Audio147724.prepareTrackInfoDialog(activity);

    	activity.showingTrackInfo = true;
    	activity.showDialog(2);
    }
}
