/*
 * Reopens the track info dialog for a plain AudioItem. It removes dialog 3 and clears and
 * refreshes the info views. It then fills only the title and description from the item, leaving
 * the other fields blank, prepares the dialog, and shows dialog 2 after setting showingTrackInfo.
 */
package com.ralreza.lagubatak;

final class Audio147541ShowItemInfoRunnable implements Runnable
{
	final Audio147541 activity;
	final AudioItem    item;

	Audio147541ShowItemInfoRunnable(Audio147541 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
	}

	@Override
    public final void run()
    {
    	activity.removeDialog(3);

    	Audio147541.clearTrackInfo(activity);
    	Audio147541.updateTrackInfoViews(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

    	Audio147541.prepareTrackInfoDialog(activity);

    	activity.showingTrackInfo = true;
    	activity.showDialog(2);
    }
}
