/*
 * A consultation article, which adds a category string to Artikel.
 */
package com.dormevio.rumahfiqih.models;

public class KonsultasiSyariah extends Artikel{
	String kategori;

	public String getKategori() {
		return kategori;
	}

	public void setKategori(String kategori) {
		this.kategori = kategori;
	}
}
