/*
 * Declares the backend's REST endpoints for Retrofit, which builds the implementation. Each @Path
 * argument fills the matching {name} segment of the URL, so keywords, email and name all travel
 * inside the path, and register sends a POST with no body. The list calls take paging, the page
 * size (VideoFragment passes 10), and page, the page number. The methods return parsed values
 * directly, so they run synchronously and block the calling thread.
 */
package com.dormevio.rumahfiqih.rest;

import com.dormevio.rumahfiqih.models.Fikrah;
import com.dormevio.rumahfiqih.models.KonsultasiSyariah;
import com.dormevio.rumahfiqih.models.VideoKajian;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface IRumahFiqih {
	@GET("/konsultasi/list/{paging}/{page}")
	public List<KonsultasiSyariah> getKonsultasi(@Path("paging") int paging,
			@Path("page") int page);

	@GET("/fikrah/list/{paging}/{page}")
	public List<Fikrah> getFikrah(@Path("paging") int paging,
			@Path("page") int page);

	@GET("/video/list/{paging}/{page}")
	public List<VideoKajian> getVideo(@Path("paging") int paging,
			@Path("page") int page);
	@POST("/register/{registerId}/{email}/{name}")
	public String register(@Path("registerId") String registerId,
			@Path("email") String email,
			@Path("name") String name);
	@GET("/fikrah/link/{link}")
	public Fikrah getContentOfLink(@Path("link") String link);
	@GET("/konsultasi/link/{link}")
	public KonsultasiSyariah getContentKonsultasiOfLink(@Path("link") String link);
	@GET("/konsultasi/{kategori}/{paging}/{page}")
	public List<KonsultasiSyariah> getKonsultasiKategori(@Path("kategori") int kategori,
			@Path("paging") int paging,
			@Path("page") int page);	
	@GET("/konsultasi/search/{keywords}/{paging}/{page}")
	public List<KonsultasiSyariah> searchKonsultasiFiqih(@Path("keywords") String keywords,
			@Path("paging") int paging,
			@Path("page") int page);
}
