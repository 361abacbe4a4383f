/*
 * Holds one track's title, artist, album, genre and tags for its owner. They start as empty
 * strings and an empty list rather than null.
 */
package com.ralreza.lagubatak;

import java.util.ArrayList;
import java.util.List;

final class SongInfo {
	
	final SongInfoOwner owner;
	
	String trackTitle;
	
	String artistName;
	
	String albumName;
	
	String genreName;
	
	List<String> tagList;
	
	SongInfo(SongInfoOwner owner) {
		this.owner = owner;
		
		trackTitle = "";
		artistName = "";
		albumName = "";
		genreName = "";
		tagList = new ArrayList<String>();
	}

}
