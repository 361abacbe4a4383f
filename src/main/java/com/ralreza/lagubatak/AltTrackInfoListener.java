package com.ralreza.lagubatak;

final class AltTrackInfoListener implements TrackInfoCallback
{
	final Audio147724 activity;
	final AudioItem    item;

	AltTrackInfoListener(Audio147724 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
	}

	@Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
    	activity.removeDialog(3);

    	Audio147724.clearTrackInfo(activity);

        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();

    	Audio147724.prepareTrackInfoDialog(activity);

    	// The flag is set before the views update and the dialog opens; the dialog listeners reset
    	// it to false.
    	activity.showingTrackInfo = true;
    	Audio147724.updateTrackInfoViews(activity);
    	activity.showDialog(2);
    }
}
