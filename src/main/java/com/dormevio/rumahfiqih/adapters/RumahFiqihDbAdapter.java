/*
 * Stores three kinds of content in a local SQLite database (fikrah articles, konsultasi entries
 * and videos) and pages through them. Each table is keyed on title plus link, so re-inserting an
 * item replaces its row. Callers must call open before any insert or query, which creates the
 * tables on first use through the nested helper, and call close when done. Only fikrah and
 * konsultasi have insert and list methods here. Inserts write a whole list in one transaction,
 * passing chosen fields through encrypt. Readers undo this with decrypt and map cursor columns by
 * position back onto model objects, newest dateline first.
 */
package com.dormevio.rumahfiqih.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.facebook.crypto.Crypto;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.dormevio.rumahfiqih.models.Fikrah;
import com.dormevio.rumahfiqih.models.KonsultasiSyariah;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds one helper and one database handle. mDb stays null until open runs, so every
 * insert and query depends on open having been called first.
 */
public class RumahFiqihDbAdapter {
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Crypto crypto;
	private final Context mContext;
	private static final String DATABASE_NAME = "rumahfiqih.db";
	private static final int DATABASE_VERSION = 1;

	private static final String KEY_TITLE = "title";
	private static final String KEY_LINK = "link";
	private static final String KEY_DATELINE = "dateline";
	private static final String KEY_INTRO = "intro";
	private static final String KEY_ARTIKEL = "artikel";
	private static final String KEY_NAMA_USTADZ = "nama_ustadz";
	private static final String KEY_PROFILE_PICTURE = "profile_picture";

	private static final String KEY_KATEGORI = "kategori";
	private static final String KEY_CONTENT = "content";

	private static final String KEY_SNAPSHOT = "snapshot";
	private static final String KEY_RINGKASAN = "ringkasan";
	private static final String KEY_YOUTUBE = "youtube";

	private static final String KEY_ID_USTADZ = "id_ustadz";

	private static final String KEY_ID = "_id";

	private static final String TABLE_FIKRAH = "fikrah";
	/**
	 * The composite primary key with on conflict replace means a row whose title and link match an
	 * existing row deletes that row and stores the new one. _id is not part of the key, and no
	 * insert here sets it.
	 */
	private static final String TABLE_FIKRAH_STRUCTURE = "( _id integer, title text, link text, dateline text, intro text, artikel text, nama_ustadz text, profile_picture text, primary key (title, link) on conflict replace)";
	/**
	 * Readers fetch columns by index in exactly this order, so reordering the array changes which
	 * setter receives which value.
	 */
	private static final String[] FIKRAH_COLUMN = {"title", "link", "dateline", "intro", "artikel", "nama_ustadz", "profile_picture"};
	private static final String CREATE_TABLE_FIKRAH = "create table if not exists "+TABLE_FIKRAH+ TABLE_FIKRAH_STRUCTURE;

	private static final String TABLE_KONSULTASI = "konsultasi";
	private static final String TABLE_KONSULTASI_STRUCTURE = "( _id integer, title text, link text, dateline text, kategori text, content text, primary key (title, link) on conflict replace)";
	private static final String[] KONSULTASI_COLUMN = {"title", "link", "dateline", "kategori", "content"};
	private static final String CREATE_TABLE_KONSULTASI = "create table if not exists "+TABLE_KONSULTASI+TABLE_KONSULTASI_STRUCTURE;

	private static final String TABLE_VIDEO = "video";
	private static final String TABLE_VIDEO_STRUCTURE  = "( _id integer, title text, snapshot text, ringkasan text, link text, nama_ustadz text, dateline text, youtube text, primary key(title, link) on conflict replace)";
	private static final String[] VIDEO_COLUMN = {"title", "snapshot", "ringkasan", "link", "nama_ustadz", "dateline", "youtube"};
	private static final String CREATE_TABLE_VIDEO = "create table if not exists "+ TABLE_VIDEO + TABLE_VIDEO_STRUCTURE;

	/**
	 * getWritableDatabase in open triggers onCreate once, when the database file does not yet
	 * exist. The create statements also say if not exists, so running them again leaves existing
	 * tables alone.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL(CREATE_TABLE_FIKRAH);
			sqLiteDatabase.execSQL(CREATE_TABLE_KONSULTASI);
			sqLiteDatabase.execSQL(CREATE_TABLE_VIDEO);
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldversion, int newversion) {

		}
	}

	public RumahFiqihDbAdapter(Context context){
		mContext = context;
		crypto= new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
	}

	public RumahFiqihDbAdapter open() throws SQLException{
		mDbHelper = new DatabaseHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close(){
		mDbHelper.close();
	}

	/**
	 * All rows are written inside one transaction so the list is committed together;
	 * endTransaction commits only because setTransactionSuccessful is called before it. Title,
	 * link, intro and content pass through encrypt. Dateline stays as given, so the readers'
	 * dateline sort works on the stored text.
	 */
	public void insertDataFikrah(List<Fikrah> fikrahList) {
		mDb.beginTransaction();
		for (Fikrah fikrah:fikrahList) {
			ContentValues newfikrah = new ContentValues();
			newfikrah.put(KEY_TITLE, encrypt(fikrah.getTitle()));
			newfikrah.put(KEY_LINK, encrypt(fikrah.getLink()));
			newfikrah.put(KEY_DATELINE, fikrah.getDateline());
			newfikrah.put(KEY_INTRO, encrypt(fikrah.getIntro()));
			newfikrah.put(KEY_ARTIKEL, encrypt(fikrah.getContent()));
			newfikrah.put(KEY_NAMA_USTADZ, fikrah.getNamaUstadz());
			newfikrah.put(KEY_PROFILE_PICTURE, fikrah.getProfilePicture());

			mDb.insert(TABLE_FIKRAH, null, newfikrah);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}

	/**
	 * start is a 1-based page number: start 3 with limit 10 gives the limit clause "20, 10", which
	 * returns rows 21 to 30, newest first. A page past the end yields an empty list rather than
	 * null.
	 */
	public List<Fikrah> getListFikrah(int start, int limit) {
		List<Fikrah> fikrahList = new ArrayList<Fikrah>();
		Cursor cursor = mDb.query(TABLE_FIKRAH,
				FIKRAH_COLUMN,
				null,
				null,
				null,
				null,
				"dateline desc ",
				(start-1)*limit +", "+ limit);
		// moveToFirst is checked before the do-while so the body only runs on a real row. Each
		// getString index follows FIKRAH_COLUMN.
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				Fikrah fikrah = new Fikrah();
				fikrah.setTitle(decrypt(cursor.getString(0)));
				fikrah.setLink(decrypt(cursor.getString(1)));
				fikrah.setDateline(cursor.getString(2));
				fikrah.setIntro(decrypt(cursor.getString(3)));
				fikrah.setContent(decrypt(cursor.getString(4)));
				fikrah.setNamaUstadz(cursor.getString(5));
				fikrah.setProfilePicture(cursor.getString(6));
				fikrahList.add(fikrah);
			}while (cursor.moveToNext());
		}
		cursor.close();
		return fikrahList;
	}

	/**
	 * Uses the same single-transaction batch as insertDataFikrah, but only link and content pass
	 * through encrypt. Title, dateline and kategori are stored as given.
	 */
	public void insertDataKonsultasi(List<KonsultasiSyariah> konsultasiSyariahList) {
		mDb.beginTransaction();
		for (KonsultasiSyariah konsultasiSyariah : konsultasiSyariahList) {
			ContentValues newkonsultasi = new ContentValues();
			newkonsultasi.put(KEY_TITLE, konsultasiSyariah.getTitle());
			newkonsultasi.put(KEY_LINK, encrypt(konsultasiSyariah.getLink()));
			newkonsultasi.put(KEY_DATELINE, konsultasiSyariah.getDateline());
			newkonsultasi.put(KEY_KATEGORI, konsultasiSyariah.getKategori());
			newkonsultasi.put(KEY_CONTENT, encrypt(konsultasiSyariah.getContent()));
			mDb.insert(TABLE_KONSULTASI, null, newkonsultasi);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}

	public List<KonsultasiSyariah> getListKonsultasiSyariah(int start, int limit) {
		List<KonsultasiSyariah> konsultasiSyariahList = new ArrayList<KonsultasiSyariah>();
		// Page 2 with limit 15 gives offset 15 and the clause "15,15", which returns rows 16 to
		// 30.
		int offset = limit * (start-1);

		Cursor cursor = mDb.query(TABLE_KONSULTASI, KONSULTASI_COLUMN, null, null, null, null, "dateline  desc ", offset+","+limit );
		Log.d("RumahFiqihDbAdapter", "start: "+offset +" count: "+cursor.getCount());
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				KonsultasiSyariah konsultasiSyariah = new KonsultasiSyariah();
				konsultasiSyariah.setTitle(cursor.getString(0));
				konsultasiSyariah.setLink(decrypt(cursor.getString(1)));
				konsultasiSyariah.setDateline(cursor.getString(2));
				konsultasiSyariah.setKategori(cursor.getString(3));
				konsultasiSyariah.setContent(decrypt(cursor.getString(4)));
				konsultasiSyariahList.add(konsultasiSyariah);
			}while (cursor.moveToNext());
		}
		cursor.close();
		return konsultasiSyariahList;
	}

	/**
	 * Filters on kategori, bound as its decimal string against the text column. start is used
	 * directly as the row offset rather than as a page number, so start 20 with limit 10 returns
	 * rows 21 to 30 of that category.
	 */
	public List<KonsultasiSyariah> getListKonsultasiSyariah(int kategori, int start, int limit) {
		List<KonsultasiSyariah> konsultasiSyariahList = new ArrayList<KonsultasiSyariah>();
		Cursor cursor = mDb.query(TABLE_KONSULTASI,
				KONSULTASI_COLUMN,
				"kategori = ?",
				new String[]{kategori+""},
				null,
				null,
				"dateline  desc",
				start +", "+ limit);
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				KonsultasiSyariah konsultasiSyariah = new KonsultasiSyariah();
				konsultasiSyariah.setTitle(cursor.getString(0));
				konsultasiSyariah.setLink(decrypt(cursor.getString(1)));
				konsultasiSyariah.setDateline(cursor.getString(2));
				konsultasiSyariah.setKategori(cursor.getString(3));
				konsultasiSyariah.setContent(decrypt(cursor.getString(4)));
				konsultasiSyariahList.add(konsultasiSyariah);
			}while (cursor.moveToNext());
		}
		cursor.close();
		return konsultasiSyariahList;
	}


	// Values are currently stored as given; no encryption is applied.
	private String encrypt(String plaintext){
		return plaintext;
	}

	/**
	 * Mirrors encrypt; the readers call it on exactly the fields the inserts pass through encrypt.
	 */
	private String decrypt(String ciphertext){
		return ciphertext;
	}
}
