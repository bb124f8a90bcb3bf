/*
 * Presents one service entry, given as a WServicesWindow.ServiceInfo, both as an item in a window
 * list and as a data item. Its name, unique key and both icon forms come from the entry's name and
 * package_name fields. A click opens the system settings page for that package.
 */
package com.torratia.windows.graphics;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;

import com.torratia.awm.R;
import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.GLControl;
import com.torratia.windows.Preferences;
import com.torratia.windows.gui.SimpleTexture;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.physical.DataItem;

class ServiceItem implements WindowOperator.Item, DataItem
{
    /**
     * The wrapped entry; every getter dereferences it, so it must not be null.
     */
    private WServicesWindow.ServiceInfo m_Info;
    public ServiceItem(WServicesWindow.ServiceInfo Info)
    {
        m_Info = Info;
    }
    public String GetName()
    {
        return m_Info.name;
    }
    public String GetShortName()
    {
        return GetName();
    }
    public WServicesWindow.ServiceInfo GetInfo()
    {
        return m_Info;
    }
    /**
     * Both dimensions use the small_icons_size preference. When the lookup yields null, the shared
     * TEXTURE_BUG texture from GraphicsCollection is returned instead of building a new
     * SimpleTexture.
     */
    public Texture GetIcon()
    {
        Preferences.GUIPrefs prefs = Application.Instance().GetGuiPrefs();
        Bitmap bmp = C.GetAppIcon(m_Info.package_name, prefs.small_icons_size.value, prefs.small_icons_size.value);
        if (bmp != null)
        {
            return new SimpleTexture(GLControl.Instance().GetGLContext(), bmp);
        }
        else
            return GraphicsCollection.Instance().GetTexture("TEXTURE_BUG");
    }
    /**
     * Tries the per-package details screen first. If no activity handles that intent, it opens the
     * general application list instead. An exception from that second start is not caught here.
     */
    public void OnClick()
    {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + m_Info.package_name));
            // Both intents set FLAG_ACTIVITY_NEW_TASK, so the settings screen opens in its own
            // task.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.Instance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Application.Instance().startActivity(intent);
        }
    }
    public WWindowItem.Options GetOptions()
    {
        return null;
    }
    public boolean Enabled()
    {   
        return true;
    }
    public DataItem GetItem()
    {
        return this;
    }
    public DataItem.DataType GetType()
    {
        return null;
    }
    public String GetUniqueName()
    {
        // Prefixing keeps keys of this kind apart: package "com.example.app" gives
        // "applicationcom.example.app".
        return "application" + m_Info.package_name;
    }
    /**
     * Sizing works as in the texture variant. On a null result, R.drawable.bug is decoded from the
     * application's resources, so callers get a plain Bitmap rather than a GL texture.
     */
    public Bitmap GetIcon(int width, int height)
    {
        Preferences.GUIPrefs prefs = Application.Instance().GetGuiPrefs();
        Bitmap bmp = C.GetAppIcon(m_Info.package_name, prefs.small_icons_size.value, prefs.small_icons_size.value);
        if (bmp == null)
            bmp = BitmapFactory.decodeResource(Application.Instance().getResources(), R.drawable.bug);
        return bmp;
    }  
}
