/*
 * Builds a single Retrofit client and forwards each call to the IRumahFiqih proxy, adding no logic
 * of its own. The endpoint comes from the rumahfiqih.api system property and falls back to a
 * built-in default. Every method blocks until the response is parsed, so callers such as
 * VideoFragment's task run them on a background thread. When a request fails, the ErrorHandler
 * given to the constructor chooses the Throwable that the call throws, and it must return one
 * rather than null. Some names differ from the interface; for example, getVideoKajian calls
 * getVideo.
 */
package com.dormevio.rumahfiqih.rest;

import com.dormevio.rumahfiqih.models.Fikrah;
import com.dormevio.rumahfiqih.models.KonsultasiSyariah;
import com.dormevio.rumahfiqih.models.VideoKajian;

import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;

public class RumahFiqihAPI {
	private IRumahFiqih rumahfiqih;
	private RestAdapter restAdapter;
	/**
	 * Read once, when the class loads, so changing the property later has no effect.
	 */
	private final static String API_URL = System.getProperty("rumahfiqih.api", "https://backend.example/api/index.php");
	public RumahFiqihAPI(ErrorHandler errorHandler){
		restAdapter = new RestAdapter.Builder()
        .setEndpoint(API_URL)
		.setErrorHandler(errorHandler)
        .build();
		rumahfiqih = restAdapter.create(IRumahFiqih.class);
	}
	public List<Fikrah> getFikrah(int paging, int page){
		return rumahfiqih.getFikrah(paging, page);
	}
	
	public List<KonsultasiSyariah> getKonsultasiSyariah(int paging, int page){
		return rumahfiqih.getKonsultasi(paging, page);
	}
	
	public List<VideoKajian> getVideoKajian(int paging, int page){
		return rumahfiqih.getVideo(paging, page);
	}
	
	public String register(String registerId, String email,
			String name){
		return rumahfiqih.register(registerId, email, name);
	}
	
	public Fikrah getContentOfLink(String link){
		return rumahfiqih.getContentOfLink(link);
	}
	
	public KonsultasiSyariah getContentKonsultasiOfLink(String link){
		return rumahfiqih.getContentKonsultasiOfLink(link);
	}
	
	public List<KonsultasiSyariah> getKonsultasiKategori(int kategori, int paging, int page){
		return rumahfiqih.getKonsultasiKategori(kategori, paging, page);
	}
	
	public List<KonsultasiSyariah> searchKonsultasiFiqih(String keywords, int paging, int page){
		return rumahfiqih.searchKonsultasiFiqih(keywords, paging, page);
	}
}
