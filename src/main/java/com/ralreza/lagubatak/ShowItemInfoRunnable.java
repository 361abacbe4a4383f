/*
 * Swaps Audio147725's progress dialog for the track info dialog, which then holds only the item's
 * title and description, and marks that dialog as showing.
 */
package com.ralreza.lagubatak;

/**
 * Posted when a track's file can't be opened for its tags: swaps Audio147725's progress dialog for
 * the track info dialog with the item's own title and description.
 */
final class ShowItemInfoRunnable implements Runnable
{
	final Audio147725 activity;
	final AudioItem item;

	ShowItemInfoRunnable(Audio147725 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// Runs before the title and description are set, so clearing cannot wipe them.
		activity.clearTrackInfo();
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoDescription = item.getDescription();
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
