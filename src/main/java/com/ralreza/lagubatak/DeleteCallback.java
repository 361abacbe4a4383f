package com.ralreza.lagubatak;

/**
 * Finishes a delete of a cached file: the entry is marked not cached and DELETED is broadcast, or
 * ERROR when the file could not be deleted.
 */
final class DeleteCallback {

	final AudioCacheService service;
	final String fileUri;
	final String filePath;

	DeleteCallback (AudioCacheService service, String fileUri, String filePath) {
		this.service = service;
		this.fileUri = fileUri;
		this.filePath = filePath;
	}

	void onDeleted (boolean deleted) {
		if (deleted) {
			service.setCached(fileUri, false);
			service.setStatus(fileUri, CacheState.READY);
			service.broadcastDeleted(fileUri, filePath);
		} else service.broadcastError(fileUri);
	}
}
