package com.torlavan.diyanet.namazvakit.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NmvDB extends SQLiteOpenHelper {
	/**
	 * This name is used both for the bundled asset and for the file in the app's databases folder, so the two must
	 * match.
	 */
	private static String DB_NAME = "nmv_data_1.0.2.sql";
	private static final int VERSION  = 1;
	public SQLiteDatabase myDataBase; 
	private Context context = null;

	public NmvDB(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}
	
	/**
	 * This constructor does not keep the context, and copyDataBase needs it, so copying only works
	 * through the one-argument constructor.
	 */
	public NmvDB(Context context, String databaseName,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, databaseName, cursorFactory, version);		
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}
	
	public void createDataBase() throws IOException{
    	// Existence is tested by trying to open the file read-only; any open failure is logged and
    	// treated as missing.
    	boolean dbExist = checkDataBase();   
    	if(!dbExist){
        	// Opening through the helper first creates the databases folder and an empty file,
        	// which the copy then overwrites; that connection is closed at once.
        	this.getReadableDatabase().close();
        	try {
    			copyDataBase();
    		} catch (IOException e) {
        		// IOExceptions raised inside copyDataBase are mostly caught and logged there, so
        		// this is reached rarely.
        		throw new Error("Error copying database");
        	}
    	}
	}
	
	private boolean checkDataBase(){

		SQLiteDatabase checkDB = null;

		try {
			String myPath = context.getDatabasePath(DB_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (checkDB != null) {
			checkDB.close();
		}
		
		return checkDB == null ? false : true;
	}
	
	// copies the bundled database from the assets into the databases folder
	private void copyDataBase() throws IOException {


		InputStream myInput = null;
		try {
			// If the asset cannot be opened, myInput stays null and an empty output file is still
			// created.
			myInput = context.getAssets().open(DB_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String outFileName = context.getDatabasePath(DB_NAME).getPath();

		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			if(myInput != null) {
				// read returns -1 at end of stream, so the loop stops on anything not positive.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy is removed, so openDataBase fails (getDb returns null) and the next
			// call copies again.
			new File(outFileName).delete();
		} finally {
			if (myOutput != null) {
				try {
					myOutput.flush();
					myOutput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if (myInput != null) {
			try {
				myInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void openDataBase() throws SQLException{
    	String myPath = context.getDatabasePath(DB_NAME).getPath();
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE); 	
	}

	@Override
	public synchronized void close() {
		if(myDataBase != null)
		    myDataBase.close();
		
		super.close();
 
	}
	
	/**
	 * Returns null on any failure. The returned database is owned by the caller, who must close
	 * it; the helper object itself is not kept.
	 */
	public static SQLiteDatabase getDb(Context context){
		SQLiteDatabase returnedDb = null;
		NmvDB nmvDB = new NmvDB(context);
		
		try {
			nmvDB.createDataBase();
			nmvDB.openDataBase();
			
			returnedDb = nmvDB.myDataBase;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnedDb;
		
	}

}
