/*
 * Serializable snapshot of a desktop: its parameters plus lists of open windows with path, size
 * and position, and of file icons with path and position. Items are appended through AddWindow and
 * AddFile. The getters hand back the live lists and parameter object, so changing them alters the
 * snapshot itself.
 */
package com.torratia.windows;

import com.torratia.windows.graphics.WDesktop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////
/**
 * Windows data to save.
 */
public class DesktopInfo implements Serializable
{
    /**
     * A fixed serialVersionUID lets saved snapshots be read back after compatible class changes;
     * change it only when old data must be rejected.
     */
    private static final long serialVersionUID = 2442119501227263893L;

    /**
     * Windows are kept in the order they were added.
     */
    private List<DesktopWindowItem> m_Windows = new ArrayList<DesktopWindowItem>();
    private List<DesktopFileItem> m_Files = new ArrayList<DesktopFileItem>();
    private WDesktop.DesktopParams m_Params = new WDesktop.DesktopParams();

    public WDesktop.DesktopParams GetDesktopParams()
    {
	return m_Params;
    }

    public void SetDesktopParams(WDesktop.DesktopParams params)
    {
	m_Params = params;
    }

    /**
     * File icon item.
     */
    public static class DesktopFileItem implements Serializable
    {
	private static final long serialVersionUID = 8810421424708255708L;
	public String path;
	public int x, y;

	public DesktopFileItem(String path, int x, int y)
	{
	    this.path = path;
	    this.x = x;
	    this.y = y;
	}
    }

    /**
     * Form item.
     */
    public static class DesktopWindowItem implements Serializable
    {
	private static final long serialVersionUID = -4899483146896729295L;
	public String path;
	public int width, height, x, y;

	public DesktopWindowItem(String path, int width, int height, int x, int y)
	{
	    this.path = path;
	    this.width = width;
	    this.height = height;
	    this.x = x;
	    this.y = y;
	}
    }

    public void AddWindow(DesktopWindowItem item)
    {
	m_Windows.add(item);
    }

    public List<DesktopWindowItem> GetWindowsInfo()
    {
	return m_Windows;
    }

    public void AddFile(DesktopFileItem item)
    {
	m_Files.add(item);
    }

    public List<DesktopFileItem> GetFilesInfo()
    {
	return m_Files;
    }

}
