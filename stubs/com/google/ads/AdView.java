package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view (the ad service is not rebuilt): an empty view that
 * keeps the last request it was asked to load and loads nothing.
 */
public class AdView extends View
{
	private AdRequest m_Request;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest request)
	{
		// Only keeps the request; the ad SDK's view fetches and shows an ad.
		m_Request = request;
	}
}
