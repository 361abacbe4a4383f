package com.ralreza.lagubatak;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread, then hands the result to its DeleteCallback.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {

	final DeleteCallback callback;

	DeleteFileTask (DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground (String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute (Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
