/*
 * A video entry, filled from the backend's JSON by field name. It has getters only, and getYoutube
 * supplies the URL that VideoFragment opens.
 */
package com.dormevio.rumahfiqih.models;

public class VideoKajian {
	String title;
	String snapshot;
	String ringkasan;
	String link;
	String ustadz;
	String dateline;
	String youtube;

	public String getTitle(){
		return this.title;
	}

	public String getSnapshot(){
		return this.snapshot;
	}

	public String getRingkasan(){
		return this.ringkasan;
	}

	public String getLink(){
		return link;
	}

	public String getUstadz(){
		return ustadz;
	}

	public String getDateline(){
		return dateline;
	}

    public String getYoutube(){ return youtube; }
}
