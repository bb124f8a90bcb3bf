/*
 * Shares OpenGL textures built from bitmaps under a unique name and counts how many holders use
 * each one. LoadTexture returns the cached texture for a known name or builds a new one, while
 * GetTexture only looks one up; both raise use_count. CachedTexture.Destroy only lowers that
 * count. When entries pass the preference limit, ClearUnusedTextures deletes unreferenced textures
 * oldest first, and ClearCache deletes them all.
 */
package com.torratia.windows;

import android.graphics.Bitmap;

import com.torratia.windows.gui.Texture;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureCache
{
	/**
	 * Fraction of the limit freed beyond the excess, so eviction doesn't run again on every
	 * following load.
	 */
	private static final float	CACHE_CLEAR_PART=0.2f;
	public static class	CachedTexture extends Texture
	{
		private	String	m_UniqueName=new String();
		
		private CachedTexture(GL10 gl,String unique_name,Bitmap bmp)
		{
			m_UniqueName=unique_name;
			InitTexture(gl,bmp);
		}
		private CachedTexture(GL10 gl,String unique_name,Bitmap bmp,int width,int height)
		{
			m_UniqueName=unique_name;
			// The scaled copy is uploaded and then recycled; the caller's bmp is left alone.
			Bitmap bitmap=Bitmap.createScaledBitmap(bmp,width,height,true);
			InitTexture(gl,bitmap);
			bitmap.recycle();
		}
		@Override
		public void Destroy(GL10 gl)
		{
			// Releases one reference only; the GL texture stays cached until eviction or
			// ClearCache deletes it.
			GLControl.Instance().GetTextureCache().FreeTexture(m_UniqueName);
		}
		@Override
		public void ReallyDestroy(GL10 gl)
		{
			int textures[] = new int[1];
			textures[0] = textureId;
			gl.glDeleteTextures(1, textures, 0);
		}
	}
	public static class	TexInfo
	{
		public int		use_count;
		public long		cache_time;
		public	CachedTexture	tex;
		
		public TexInfo(CachedTexture tex)
		{
			this.tex=tex;
			use_count=0;
			cache_time=System.currentTimeMillis();
		}
	}
	
	private Map<String,TexInfo>	m_TexCache=new HashMap<String,TexInfo>();
	/**
	 * Holds the same TexInfo objects as the map, in load order, so eviction scans from the oldest.
	 */
	private List<TexInfo>		m_TexList=new LinkedList<TexInfo>();
	
	public Texture	GetTexture(String unique_name)
	{
		Texture tex=null;
		// An unknown name gives null and builds nothing; a hit counts as a reference, which needs
		// a matching Destroy.
		if (m_TexCache.containsKey(unique_name))
		{
			TexInfo info=m_TexCache.get(unique_name);
			info.use_count++;
			tex=info.tex;
		}
		return tex;
		
	}

	public Texture	LoadTexture(String unique_name,Bitmap bmp)
	{
		return LoadTexture(unique_name,bmp,false,-1,-1);
	}

	public Texture	LoadTexture(String unique_name,Bitmap bmp,int w,int h)
	{
		return LoadTexture(unique_name,bmp,true,w,h);
	}

	private Texture	LoadTexture(String unique_name,Bitmap bmp,boolean resample,int res_w,int res_h)
	{
		CachedTexture t;
		if (m_TexCache.containsKey(unique_name))
		{
			TexInfo info=m_TexCache.get(unique_name);
			info.use_count++;
			t=info.tex;
		}
		else
		{
			// For a name already cached, bmp and the size are ignored.
			if (resample)
				t=new CachedTexture(GLControl.Instance().GetGLContext(),unique_name,bmp,res_w,res_h);
			else
				t=new CachedTexture(GLControl.Instance().GetGLContext(),unique_name,bmp);
			TexInfo	new_info=new TexInfo(t);
			new_info.use_count++;
			m_TexCache.put(unique_name, new_info);
			m_TexList.add(new_info);
			// The new entry already has use_count 1, so this eviction never removes it.
			if (m_TexCache.size()>Application.Instance().GetGuiPrefs().textures_cache_size.value) 
				ClearUnusedTextures();
		}
		return t;
	}
	private void	FreeTexture(String unique_name)
	{
		if (m_TexCache.containsKey(unique_name))
		{
			TexInfo info=m_TexCache.get(unique_name);
			info.use_count--;
		}
	}
	
	public void		ClearCache()
	{
		for (Iterator<Map.Entry<String, TexInfo>> iter = m_TexCache.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry<String, TexInfo> entry = iter.next();
			// Deletes every GL texture regardless of use_count.
			entry.getValue().tex.ReallyDestroy(GLControl.Instance().GetGLContext());
		}
		m_TexCache.clear();
		m_TexList.clear();
	}
	public void		ClearUnusedTextures()
	{
		final int exceed_count=m_TexCache.size()-Application.Instance().GetGuiPrefs().textures_cache_size.value;
		if (exceed_count>0)
		{
			// Example: limit 100 and 101 entries give exceed 1 and amount (int)(1 + 0.2 * 100) =
			// 21, so up to 21 unreferenced textures go, leaving about 80.
			final int amount_to_delete=(int)(exceed_count+CACHE_CLEAR_PART*Application.Instance().GetGuiPrefs().textures_cache_size.value);
			int deleted=0;
			for (int i=0;i<m_TexList.size();i++)
			{
				TexInfo info=m_TexList.get(i);
				if (info.use_count==0)
				{
					m_TexList.remove(i);
					// Stepping back keeps the element that shifted into slot i from being skipped.
					i--;
					info.tex.ReallyDestroy(GLControl.Instance().GetGLContext());
					m_TexCache.remove(info.tex.m_UniqueName);
					deleted++;
				}
				// Stops once enough are gone; if fewer are unreferenced, the cache stays above the
				// limit.
				if (deleted==amount_to_delete)
				{
					break;
				}
			}
		}
	}
}
