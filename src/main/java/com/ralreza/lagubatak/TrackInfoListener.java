/*
 * Takes a metadata result for one item. It removes dialog 3, resets the track info fields, fills
 * them from the item and the metadata, then sets showingTrackInfo and shows dialog 2.
 */
package com.ralreza.lagubatak;

final class TrackInfoListener implements TrackInfoCallback
{
	final Audio147541 activity;
	final AudioItem    item;

	TrackInfoListener(Audio147541 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
	}

	@Override
    public final void onTrackInfo(TrackMetadata trackInfo)
    {
    	activity.removeDialog(3);

    	// The fields are cleared first, so no values from an earlier track survive.
    	Audio147541.clearTrackInfo(activity);

        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog with empty artist, album and year. The title and
        // description always come from the item.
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
        activity.trackInfoDescription = item.getDescription();

    	Audio147541.prepareTrackInfoDialog(activity);

    	activity.showingTrackInfo = true;
    	// The views are updated before showDialog(2), so the dialog opens with the new values.
    	Audio147541.updateTrackInfoViews(activity);
    	activity.showDialog(2);
    }
}
