/*
 * Runs when a tag read finishes. It first forgets the running task and the pending item, then
 * rebuilds the track info from the item and the tags, and finally shows the track info dialog in
 * place of the progress dialog.
 */
package com.ralreza.lagubatak;

/**
 * Receives a local or remote track's tags for Audio147725 and swaps the progress dialog for the
 * track info dialog: the item's title and description with the artist, album and year read.
 */
final class TrackMetadataCallback implements TrackInfoCallback
{
	final Audio147725 activity;
	final AudioItem item;

	TrackMetadataCallback(Audio147725 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackMetadata metadata)
	{
		activity.metadataTask = null;
		activity.pendingItem = null;
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.trackInfoTitle = item.getTitle();
		
		// A null result still shows the dialog, holding only the item's title and description.
		if (metadata != null)
		{
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		}
		
		activity.trackInfoDescription = item.getDescription();
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
