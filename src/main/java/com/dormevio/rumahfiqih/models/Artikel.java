/*
 * A plain holder for the fields that both article kinds share. Each field is filled by JSON
 * mapping from the key with the same name and is read through its getter.
 */
package com.dormevio.rumahfiqih.models;

/**
 * Article fields shared by Fikrah and KonsultasiSyariah; names match the JSON keys.
 */
public class Artikel {
	String title;
	String link;
	/**
	 * Unix seconds kept as a numeric string; the list adapter parses it to a long.
	 */
	String dateline;
	String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
