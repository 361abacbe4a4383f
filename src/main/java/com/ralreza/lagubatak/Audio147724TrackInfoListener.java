/*
 * Callback that receives track metadata for one AudioItem and shows it. Dialog 3 is removed and
 * the fields are reset. Artist, album and year are then filled from the metadata, while title and
 * description always come from the item. Finally dialog 2 opens.
 */
package com.ralreza.lagubatak;

final class Audio147724TrackInfoListener implements TrackInfoCallback
{
	final Audio147724 activity;
	final AudioItem    item;

	Audio147724TrackInfoListener(Audio147724 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
	}

	@Override
    public final void onTrackInfo(TrackMetadata trackInfo)
    {
    	activity.removeDialog(3);

    	activity.clearTrackInfo();

        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank rather than
        // failing.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

    	activity.prepareTrackInfoDialog();

    	// The flag is set before the views update and the dialog opens; the dialog listeners reset
    	// it to false.
    	activity.showingTrackInfo = true;
    	activity.updateTrackInfoViews();
    	activity.showDialog(2);
    }
}
