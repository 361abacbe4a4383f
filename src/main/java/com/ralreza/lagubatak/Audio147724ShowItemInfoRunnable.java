/*
 * Shows info for an AudioItem without fetched metadata. It removes dialog 3 and resets the
 * track-info fields and views. It then fills only the title and description from the item, leaving
 * the other fields blank, before marking the info as showing and opening dialog 2.
 */
package com.ralreza.lagubatak;

final class Audio147724ShowItemInfoRunnable implements Runnable
{
	final Audio147724 activity;
	final AudioItem    item;

	Audio147724ShowItemInfoRunnable(Audio147724 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
	}

	@Override
    public final void run()
    {
    	activity.removeDialog(3);

    	activity.clearTrackInfo();
    	// The views are refreshed on the cleared state, before the item's fields are filled in.
    	activity.updateTrackInfoViews();

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

    	activity.prepareTrackInfoDialog();

    	activity.showingTrackInfo = true;
    	activity.showDialog(2);
    }
}
