package com.dormevio.rumahfiqih.models;

/**
 * Fikrah article that adds an intro and its ustadz on top of Artikel's fields.
 */
public class Fikrah extends Artikel {
	String intro;
	String nama_ustadz;
	String profile_picture;

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getNamaUstadz() {
		return nama_ustadz;
	}

	public void setNamaUstadz(String namaUstadz) {
		this.nama_ustadz = namaUstadz;
	}

	public String getProfilePicture() {
		return profile_picture;
	}

	public void setProfilePicture(String profilePicture) {
		this.profile_picture = profilePicture;
	}
}
