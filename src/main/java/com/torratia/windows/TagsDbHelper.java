/*
 * Stores tags for file paths as (id, path, tag) rows in one SQLite table and answers lookups in
 * both directions. Every method opens the database through the Application and closes it in a
 * finally block, so no connection is held between calls. AddTag refuses a pair that Exists already
 * finds, keeping each path/tag pair once. CopyTags and ChangePath are built from GetForPaths,
 * AddTag and DeletePath. Lookup lists drop repeated values.
 */
package com.torratia.windows;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TagsDbHelper extends SQLiteOpenHelper
{
	private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "TAGS";
    public static final String REC_ID="REC_ID";
    public static final String COLUMN_PATH = "PATH";
    public static final String COLUMN_TAG = "TAG";
    

    /**
     * Column order matters: the cursor reads in GetForTags and GetForPaths walk it by index, 0 id,
     * 1 path, 2 tag.
     */
    public static final String[] COLUMNS = { REC_ID, COLUMN_PATH, COLUMN_TAG };
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+TABLE_NAME;
    public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+
	"("+REC_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+COLUMN_PATH+" TEXT"+","+
		COLUMN_TAG+" TEXT);";
    	
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
	public TagsDbHelper()
	{
		super(Application.Instance(),C.DATABASE_NAME,null,DATABASE_VERSION);
	}
	
	public boolean AddTag(String path,String tag)
	{
		// A pair that already exists returns false, so CopyTags counts it as not added.
		if (Exists(path,tag))
			return false;
		SQLiteDatabase db=Application.Instance().GetWritableDB();
		ContentValues values = new ContentValues();
	    values.put(COLUMN_PATH, path);
	    values.put(COLUMN_TAG, tag);
	    try
	    {
		    long insertId = db.insert(TABLE_NAME, null,values);
		    // insert returns -1 on failure; the finally block still closes the database.
		    if (insertId == -1)
		    	return false;
	    }
	    finally
	    {
	    	db.close();
	    }
	    return true;
	}

	public boolean DeleteTag(String path,String tag)
	{
		boolean res=true;
		SQLiteDatabase db=Application.Instance().GetReadableDB();
		try
		{
			int d_res=db.delete(TABLE_NAME,COLUMN_PATH+" = ? AND "+COLUMN_TAG+" = ?",new String[]{path,tag});
			// delete returns the number of rows removed, so false means nothing matched.
			if (d_res<=0)
				res=false;
		}
		finally
		{
			db.close();
		}
		return res;
	}
	
	public boolean DeletePath(String path)
	{
		boolean res=true;
		SQLiteDatabase db=Application.Instance().GetReadableDB();
		try
		{
			int d_res=db.delete(TABLE_NAME,COLUMN_PATH+" = ?",new String[]{path});
			if (d_res<=0)
				res=false;
		}
		finally
		{
			db.close();
		}
		return res;
	}

	public boolean ChangePath(String src_path,String dst_path)
	{
		// Source rows are removed even when the copy reports false, and only the copy decides the
		// result. Example: src has "a" and "b", and dst already has "a"; AddTag("a") gives false,
		// so this returns false, yet dst holds both tags and src's rows are gone.
		boolean res=CopyTags(src_path,dst_path);
		DeletePath(src_path);
		return res;
	}
	public boolean CopyTags(String src_path,String dst_path)
	{
		List<String> pathes=new ArrayList<String>();
		pathes.add(src_path);
		List<String> tags=GetForPaths(pathes);
		// A path without tags adds nothing and returns false.
		if (tags.size()==0)
			return false;
		boolean res=true;
		for (int i=0;i<tags.size();i++)
			res&=AddTag(dst_path, tags.get(i));
		return res;
	}
	/**
	 * Returns the paths of rows matching any of the given tags, each path once.
	 */
	public List<String>	GetForTags(List<String> tags)
	{
		List<String> res=new ArrayList<String>();
		// An empty list returns before any database is opened.
		if (tags.size()==0)
			return res;
		Cursor cursor=null;
		SQLiteDatabase db=Application.Instance().GetReadableDB();
		String where=null;
		String[] arguments=new String[tags.size()];
		for (int i=0;i<tags.size();i++)
			arguments[i]=tags.get(i);
		if (tags.size()>0)
			where=COLUMN_TAG+" = ?";
		if (tags.size()>1)
			for (int i=0;i<tags.size();i++)
				where+=" OR "+COLUMN_TAG+" = ?";
		try
		{
			cursor=db.query(TABLE_NAME, COLUMNS,where,arguments,null,null,null);
			// Leaves the cursor before the first row, so the first moveToNext lands on row 0.
			cursor.move(-1);
			while (cursor.moveToNext())
			{
				int i=-1;
				// Columns are read by index in COLUMNS order; the id and tag values are read and
				// dropped.
				cursor.getInt(++i);
				String path=cursor.getString(++i);
				cursor.getString(++i);
				// The linear contains check keeps each path once, in the order first seen.
				if (!res.contains(path))
					res.add(path);
			}
		}
		finally
		{
			if (cursor!=null)
				cursor.close();
			db.close();
		}
		return res;
	}
	
	public List<String> GetTagsList()
	{
		// The set removes repeated tags before they are copied into a list for sorting.
		Set<String> set=new HashSet<String>();
		
		Cursor cursor=null;
		SQLiteDatabase db=Application.Instance().GetReadableDB();
		try
		{
			cursor=db.query(TABLE_NAME, new String[]{COLUMN_TAG},null,null,null,null,null);
			cursor.move(-1);
			while (cursor.moveToNext())
			{
				int i=-1;
				String tag=cursor.getString(++i);
				set.add(tag);
			}
		}
		finally
		{
			if (cursor!=null)
				cursor.close();
			db.close();
		}
		List<String> res=new ArrayList<String>();
		for (Iterator<String> iter=set.iterator();iter.hasNext();)
			res.add(iter.next());
		Comparator<String> comp=new Comparator<String>()
		{
			@Override public int compare(String lhs,String rhs)
			{
				return lhs.compareTo(rhs);
			}
		};
		// Natural String order, which is case-sensitive: "Work" sorts before "home".
		Collections.sort(res, comp);
		return res;
	}
	public List<String>	GetForPaths(List<String> pathes)
	{
		List<String> res=new ArrayList<String>();
		Cursor cursor=null;
		SQLiteDatabase db=Application.Instance().GetReadableDB();
		String where=null;
		String[] arguments=new String[pathes.size()];
		for (int i=0;i<pathes.size();i++)
			arguments[i]=pathes.get(i);
		// With an empty list, where stays null and the query has no filter, so every tag in the
		// table is returned.
		if (pathes.size()>0)
			where=COLUMN_PATH+" = ?";
		if (pathes.size()>1)
			for (int i=0;i<pathes.size();i++)
				where+=" OR "+COLUMN_PATH+" = ?";
		try
		{
			cursor=db.query(TABLE_NAME, COLUMNS,where,arguments,null,null,null);
			cursor.move(-1);
			while (cursor.moveToNext())
			{
				int i=-1;
				cursor.getInt(++i);
				cursor.getString(++i);
				String tag=cursor.getString(++i);
				if (!res.contains(tag))
					res.add(tag);
			}
		}
		finally
		{
			if (cursor!=null)
				cursor.close();
			db.close();
		}
		return res;
	}
	public boolean Exists(String path,String tag)
	{
		boolean res=true;
		SQLiteDatabase db=Application.Instance().GetReadableDB();
	    Cursor cursor=null;
	    try
	    {
		    cursor = db.query(TABLE_NAME, COLUMNS, COLUMN_PATH + " = ? AND "+COLUMN_TAG+" = ?",new String[] { path, tag }, null, null, null);
		    // Any matching row means the pair exists.
		    if (cursor.getCount() <= 0)
		    	res=false;
	    }
	    finally
	    {
	    	if (cursor!=null)
	    		cursor.close();
	    	db.close();
	    }
	    return res;
	}


}
