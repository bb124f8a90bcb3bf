/*
 * Stores images as PNG blobs in an IMAGES table, each row holding a scaled thumbnail and the full
 * picture under an autoincrement PHOTO_ID. InsertBitmap scales and encodes before writing and
 * returns the new row ID. GetBitmap reads one of the two blobs back and decodes it, while exists
 * and delete look rows up by that ID. Each public operation takes its own handle from the
 * Application singleton and closes it before returning, so no handle or cursor is held between
 * calls.
 */
package com.torratia.windows;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DbHelper extends SQLiteOpenHelper
{

    public static final String TABLE_NAME = "IMAGES";

    public static final String PHOTO_ID = "PHOTO_ID";
    public static final String COLUMN_THUMB_DATA = "THUMB_DATA";
    public static final String COLUMN_DATA = "DATA";

    /**
     * Column order matters: GetBitmap reads the thumbnail at index 1 and the full image at index
     * 2.
     */
    public static final String COLUMNS[] = { PHOTO_ID, COLUMN_THUMB_DATA, COLUMN_DATA };

    public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + PHOTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    + COLUMN_THUMB_DATA + " BLOB," + COLUMN_DATA + " BLOB);";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context)
    {
	// Uses the same database name as ApplicationHelper, but with its own version number 1.
	super(context, C.DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
	database.execSQL(DATABASE_CREATE);
    }

    /**
     * Upgrades change nothing, so the IMAGES table is left as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Deletes the photo with the given ID.
     * 
     * @param photo_id
     */
    public void delete(long photo_id)
    {
	SQLiteDatabase db = Application.Instance().GetWritableDB();
	try
	{
	    db.delete(TABLE_NAME, PHOTO_ID + " = ?", new String[] { Long.toString(photo_id) });
	}
	finally
	{
	    db.close();
	}
    }

    /**
     * Checks that photo with given ID exists in DB.
     * 
     * @param photo_id
     * @return true - exists, false - otherwise.
     */
    public boolean exists(long photo_id)
    {
	SQLiteDatabase db = Application.Instance().GetReadableDB();
	Cursor cursor = null;
	try
	{
	    String id = String.valueOf(photo_id);
	    cursor = db.query(TABLE_NAME, COLUMNS, PHOTO_ID + " = ?", new String[] { id }, null, null, null);
	    int cnt = cursor.getCount();
	    if (cnt > 1)
	    {
		// More than one match is treated as an error rather than as a yes.
		throw new RuntimeException(String.format("Duplicate ID - %s in table %s", id, TABLE_NAME));
	    }
	    return cnt <= 0 ? false : true;
	}
	finally
	{
	    if (cursor != null)
		cursor.close();
	    db.close();
	}
    }

    /**
     * thumb_width sets the thumbnail width, and its height keeps the source aspect ratio. Returns
     * the new PHOTO_ID, or -1 if SQLite rejects the insert.
     */
    public long InsertBitmap( Bitmap bmp, int thumb_width )
    {
	Bitmap thumb = MakeThumb(bmp, thumb_width);

	byte[] thumb_bytes = Bitmap2Bytes(thumb);
	byte[] bytes = Bitmap2Bytes(bmp);

	ContentValues values = new ContentValues();
	values.put(COLUMN_THUMB_DATA, thumb_bytes);
	values.put(COLUMN_DATA, bytes);

	// Opened only once the encoding is done, so a failed encoding leaves no handle open.
	SQLiteDatabase db = Application.Instance().GetWritableDB();
	long id;
	try
	{
	    id = db.insert(TABLE_NAME, null, values);
	}
	finally
	{
	    db.close();
	}
	return id;
    }

    public Bitmap GetBitmap(long photo_id, boolean thumbnail)
    {
	SQLiteDatabase db = Application.Instance().GetReadableDB();
	String[] arguments_category = { Long.toString(photo_id) };
	Cursor cursor = null;
	Bitmap bmp;
	try
	{
	    cursor = db.query(TABLE_NAME, COLUMNS, PHOTO_ID + " = ? ", arguments_category, null, null, null);
	    cursor.moveToFirst();
	    // Index 1 is THUMB_DATA and index 2 is DATA, per COLUMNS. The ID must exist, because with
	    // no row the cursor has no current position to read from.
	    byte[] data = cursor.getBlob(thumbnail ? 1 : 2);
	    cursor.close();
	    db.close();
	    bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
	}
	finally
	{
	    if (cursor != null)
		cursor.close();
	    db.close();
	}
	return bmp;
    }

    private Bitmap MakeThumb(Bitmap src, int max_width)
    {
	final int originalWidth = src.getWidth();
	final int originalHeight = src.getHeight();

	// Example: an 800x600 source with max_width 200 gives scale 4 and a 200x150 thumbnail; a
	// 100-wide source gives scale 0.5, so it is enlarged to 200.
	float scale = (float) originalWidth / (float) max_width;

	Bitmap dst = Bitmap.createScaledBitmap(src, (int) (src.getWidth() / scale), (int) (src.getHeight() / scale), true);
	return dst;
    }

    private byte[] Bitmap2Bytes(Bitmap bitmap)
    {
	// This is only a starting buffer size; the stream grows as far as the PNG needs. PNG is
	// lossless, so the quality of 100 has no effect.
	int size = bitmap.getWidth() * bitmap.getHeight();
	ByteArrayOutputStream out = new ByteArrayOutputStream(size);
	bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

	try
	{
	    out.flush();
	    out.close();
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	}
	byte[] bytes = out.toByteArray();
	return bytes;
    }
}
