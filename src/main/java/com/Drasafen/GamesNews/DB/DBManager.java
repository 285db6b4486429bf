/*
 * Manages a SQLite database holding one table of news-site settings: name, URL, order, visibility
 * and country. The first time the database is opened, onCreate reads each line of the bundled
 * asset websites.txt into a shared static list and runs each line as one SQL statement. onUpgrade
 * drops the table and calls onCreate again. Public methods find a row by web name, list all rows
 * sorted by weborder, count the rows, and update a row by id. The class also holds a copy of the
 * asset database file to disk, and a builder that reads the same asset as comma-separated values
 * and turns each line into an INSERT.
 */
package com.Drasafen.GamesNews.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Handler de BD.
 */
public class DBManager extends SQLiteOpenHelper {
	
	static final String TAG = DBManager.class.getSimpleName();
	
	/**
	 * The same asset is read two ways: loadSqlFile treats each line as a full SQL statement, and
	 * createDefaultData treats each line as comma-separated field values.
	 */
	private static final String SQLFILE_NAME = "websites.txt";
	
	public static final String DATABASE_NAME = "GamesNewsDB";
	/**
	 * Raising this value makes the framework call onUpgrade on existing installs, which throws
	 * away all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Only copyDataBase uses this fixed path; dataBaseExists asks the context for the database
	 * path instead.
	 */
	private static final String DATABASE_PATH = "/data/data/com.Drasafen.GamesNews/databases/";
	
	private static final String TABLE_WEBCONFIG = "webconfig";
	// Cols
	private static final String COL_ID = "id";
	private static final String COL_WEBNAME = "webname";
	private static final String COL_URL = "url";
	/**
	 * Both query methods sort by this column, so it sets the order in which sites are listed.
	 */
	private static final String COL_ORDER = "weborder";
	private static final String COL_VISIBLE = "visible";
	private static final String COL_COUNTRY = "country";
	
	/**
	 * Set once in the constructor and needed for every asset read and path lookup.
	 */
	private Context appContext = null;
	
	/**
	 * Static, so all helper instances share it; loadSqlFile clears and refills it before each use.
	 */
	private static ArrayList<String> SQL_QUERIES_CREATE_DB = null;	
	
	
	public DBManager(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		appContext = context;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data.");
		Log.d(TAG, "Recreating DB.");
		// Si se actualiza la BD, se destruyen datos viejos y se crea de nuevo
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEBCONFIG);
		// The table is rebuilt from the asset statements, not migrated, so rows that were edited
		// earlier are lost.
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "Creating DB, tables and doing Inserts.");
		// If reading the asset fails partway, the IOException is only logged, and the loop below
		// runs whatever lines were read before the failure.
		loadSqlFile();
		
		int size = SQL_QUERIES_CREATE_DB.size();
		for (int i=0;i<size;i++){
			// Each line goes to execSQL as one statement, so a statement in the asset must not
			// span more than one line.
			db.execSQL(SQL_QUERIES_CREATE_DB.get(i));
		}
		
	}
	
	
	/**
	 * Carga las sentencias SQL del fichero
	 */
	private void loadSqlFile(){
		
		BufferedReader reader = null;
		
		if (SQL_QUERIES_CREATE_DB==null){
			SQL_QUERIES_CREATE_DB = new ArrayList<String>();
		}
		// Clearing stops a second onCreate, such as one from onUpgrade, from running earlier
		// statements again.
		SQL_QUERIES_CREATE_DB.clear();
		
	    try {
	        reader = new BufferedReader(new InputStreamReader(appContext.getAssets().open(SQLFILE_NAME)));
	        String line = reader.readLine();
	        
	        while (line != null) {
	            SQL_QUERIES_CREATE_DB.add(line);
	            line = reader.readLine();
	        }
	    } catch (IOException e) {
	        //log the exception
	    	Log.e(TAG, "Exception while reading SqlFile [first 'catch']: " + e.getMessage());
	    } finally {
	        // Cerramos recursos
	    	if (reader!=null){
		        try {
					reader.close();
				} catch (IOException e) {
					Log.d(TAG, "Exception while reading SqlFile [second 'catch']: " + e.getMessage());
				}
	    	}
	    }
		
	}
	
	
	/**
	 * Crea la BD
	 */
	private void createDatabase() {
		// Opening the database makes the helper create the file first, running onCreate if needed;
		// copyDataBase then overwrites that file with the asset.
		this.getReadableDatabase();
		copyDataBase();
	}
 
	/** 
	 * Chequea si la BD ya existe
	 */
	private boolean dataBaseExists() {
		boolean exists = false;
		try {
			File f = this.appContext.getDatabasePath(DATABASE_NAME);
			// Returns false both when the file is absent and when getDatabasePath throws, because
			// the exception is only logged.
			exists = f.exists();
		} catch (Exception e) {
			Log.d(TAG, "Exception in dataBaseExists(): " + e.getMessage());
		}
		return exists;
	}
	
	/**
	 * Copia la BD
	 */
	private void copyDataBase() {
		
		InputStream myInput = null;
		OutputStream myOutput = null;
		
		try {
			// Se abre la database como fichero de entrada
			myInput = this.appContext.getAssets().open(DATABASE_NAME);
	 
			// Path comun para nuestra apk
			String outFileName = DATABASE_PATH + DATABASE_NAME;
	 
			// Se abre la BD vacia como fichero de salida
			myOutput = new FileOutputStream(outFileName);
	 
			// Se copia por bloques
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop; a 2500-byte asset is written
			// as 1024, 1024 and 452 bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
		} catch (IOException e) {
			Log.d(TAG, "Exception in copyDataBase()[first 'catch']: " + e.getMessage());
		} finally{
			try{
				if (myOutput!=null){
					//Cerrar flujos
					myOutput.close();
				}
				if (myInput!=null){
					myInput.close();
				}
			} catch (IOException e) {
				Log.d(TAG, "Exception in copyDataBase()[second 'catch']: " + e.getMessage());
			}
		}
 
	}
	
	
	
	/**
	 * Insercion
	 */
	private long insertWebConfig(WebConfigEntity webConfig){
		// A null argument returns -1, which is the same value db.insert returns when the insert
		// fails.
		long id = -1;
		if (webConfig!=null){
			// Guardamos webConfig en BD
			Log.d(TAG, "INSERT WebConfigEntity - webName:" + webConfig.getWebName());
			SQLiteDatabase db = this.getWritableDatabase();		
			
			ContentValues values = new ContentValues();
			values.put(COL_WEBNAME, webConfig.getWebName());
			values.put(COL_URL, webConfig.getUrl());
			values.put(COL_ORDER, webConfig.getOrder());
			values.put(COL_VISIBLE, webConfig.getVisible());
			values.put(COL_COUNTRY, webConfig.getCountry());
			
			// The id is not put, so the row's id comes from the table definition.
			id = db.insert(TABLE_WEBCONFIG, null, values); // Insert
			db.close();
		}
		return id;
	}
	
	/**
	 * Actualizacion
	 */
	public int updateWebConfigEntity(WebConfigEntity webConfig){
		int rows = -1;
		if (webConfig!=null){
			// Actualizamos webConfig en BD
			Log.d(TAG, "UPDATE WebConfigEntity - webName:" + webConfig.getWebName());
			SQLiteDatabase db = this.getWritableDatabase();		
			
			ContentValues values = new ContentValues();
			values.put(COL_WEBNAME, webConfig.getWebName());
			values.put(COL_URL, webConfig.getUrl());
			values.put(COL_ORDER, webConfig.getOrder());
			values.put(COL_VISIBLE, webConfig.getVisible());
			values.put(COL_COUNTRY, webConfig.getCountry());
			
			// Rows are matched by id, so the web name itself can be changed; the result is the
			// count of rows changed, 0 for an unknown id.
			rows = db.update(TABLE_WEBCONFIG, values, COL_ID + "=?", new String[]{String.valueOf(webConfig.getId())}); // Update
			db.close();
		}
		return rows;
	}
	
	/**
	 * Borrado
	 */
	private int deleteWebConfigEntity(WebConfigEntity webConfig){
		int rows = -1;
		if (webConfig!=null){
			// Borramos webConfig en BD
			Log.d(TAG, "DELETE WebConfigEntity - id:" + webConfig.getId());
			SQLiteDatabase db = this.getWritableDatabase();		
			// Like the update, this returns 0 when no row has that id and -1 only for a null
			// argument.
			rows = db.delete(TABLE_WEBCONFIG, COL_ID + "=?", new String[]{String.valueOf(webConfig.getId())}); // Delete
			db.close();
		}
		return rows;
	}
	
	
	/**
	 * Consulta
	 * @param webName El nombre web que se desea buscar en BD
	 */
	public WebConfigEntity getWebConfigEntity(String webName){
		WebConfigEntity webConfig = null;
		if (webName!=null){
			// Consultamos webConfig en BD
			Log.d(TAG, "GET SINGLE WebConfigEntity - webName:" + webName);
			SQLiteDatabase db = this.getReadableDatabase();
			
			// If several rows share the name, sorting by weborder means the row with the lowest
			// order is the one returned.
			Cursor cursor = db.query(TABLE_WEBCONFIG, new String[] { COL_ID, COL_WEBNAME,
					COL_URL, COL_ORDER, COL_VISIBLE, COL_COUNTRY }, COL_WEBNAME + "=?",
					new String[] { webName }, null, null, COL_ORDER);
				
			// No row for the name leaves webConfig null.
			if (cursor != null && cursor.moveToFirst()) {
				// The cursor indexes follow the projection order: id, webname, url, weborder,
				// visible, country.
				webConfig = new WebConfigEntity(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getInt(3),
						cursor.getInt(4),
						cursor.getString(5));
			}
			
			cursor.close();
			db.close();
		}
		return webConfig;
	}
	
	
	/**
	 * Consulta
	 * @return Lista de todos los registros
	 */
	public List<WebConfigEntity> getAllWebConfigEntity(){
		// Consultamos todos los registros de webConfig en BD
		Log.d(TAG, "GET ALL WebConfigEntity.");
		List<WebConfigEntity> webConfigList = new ArrayList<WebConfigEntity>();
		
		String selectQuery = "SELECT " + COL_ID + ", " + COL_WEBNAME + ", " + COL_URL + ", " + COL_ORDER + ", " + COL_VISIBLE + ", " + COL_COUNTRY + " FROM " + TABLE_WEBCONFIG + " ORDER BY " + COL_ORDER + " ASC";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// On an empty table moveToFirst returns false, so the caller gets an empty list, never
		// null.
		if (cursor.moveToFirst()){
			do{
				WebConfigEntity webConfig = new WebConfigEntity(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getInt(3),
						cursor.getInt(4),
						cursor.getString(5));
				webConfigList.add(webConfig);
			}while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		return webConfigList;
	}
	
	
	/**
	 * Consulta
	 * @return Numero total de filas
	 */
	public int getWebConfigEntityCount(){
		// Getting count
		Log.d(TAG, "GET COUNT WebConfigEntity.");
		String countQuery = "SELECT COUNT(" + COL_ID + ") FROM " + TABLE_WEBCONFIG;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		
		// COUNT always returns exactly one row, so this succeeds on an empty table and yields 0.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		
		// Only the cursor is closed here; this method does not close the database.
		cursor.close();
		
		return count;
	}

	
	/**
	 * Crea datos por defecto. Carga fichero websites.txt
	 */
	void createDefaultData(SQLiteDatabase db){
		Log.d(TAG, "Create default data in the DB.");
		
		if (this.appContext!=null){
			
			AssetManager am = this.appContext.getAssets();
			BufferedReader br = null;
			
			try {
				br = new BufferedReader(new InputStreamReader(am.open(SQLFILE_NAME,AssetManager.ACCESS_BUFFER)));
				String linea = "";
				String web[];
				StringBuilder sb = new StringBuilder();
				while ((linea = br.readLine()) != null){
					//Procesar web
					web = linea.split(",");		
					//webname,url,weborder,visible,country
					sb.append("INSERT INTO ");
					sb.append(TABLE_WEBCONFIG);
					sb.append(" (");
					sb.append(COL_WEBNAME);
					sb.append(",");
					sb.append(COL_URL);
					sb.append(",");
					sb.append(COL_ORDER);
					sb.append(",");
					sb.append(COL_VISIBLE);
					sb.append(",");
					sb.append(COL_COUNTRY);
					sb.append(") ");
					sb.append("VALUES (");
					// weborder and visible go in unquoted as numbers, while the three text fields
					// are wrapped in single quotes.
					sb.append("'" + web[0] + "','" + web[1] + "'," + web[2] + "," + web[3] + ",'" + web[4] + "'");
					sb.append(") ");
					db.execSQL(sb.toString());
					// Resetting the builder makes the next line start a fresh INSERT instead of
					// adding to the previous one.
					sb.setLength(0);
				}											
			} catch (IOException e) {
			} finally {
				if (br!=null)
					try {
						br.close();
					} catch (IOException e) {
					}
			}

		}
			
	}
	
	
}
