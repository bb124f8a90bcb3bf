/*
 * Adapts a plain FileItem to the window's Item interface. Directories get the shared directory
 * icon, files get an icon chosen from their name, and a click is passed back to the owning
 * FileWindowOperator.
 */
package com.torratia.windows.model;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.FileItem;

public class FileWindowItem implements WindowOperator.Item {
	private FileItem m_Item;
	private FileWindowOperator m_Op;
	public FileWindowItem(FileItem item, FileWindowOperator op) {
		m_Item = item;
		m_Op = op;
	}

	public String GetName() {
		return m_Item.GetName();
	}

	public Texture GetIcon() {
		return m_Item.IsDir()?GraphicsCollection.Instance().GetTexture("TEXTURE_ICON_DIR"):
								C.GetFileIcon(m_Item.GetName());
	}
	public void OnClick() {
		// Passes itself rather than the file, so the operator reads the FileItem back through
		// GetItem.
		m_Op.OpenItem(this);
	}
	public String GetShortName() {
		return m_Op.GetCutNamesFlag()?C.CutString(GetName(), Application.Instance().GetGuiPrefs().max_file_name_chars.value):GetName();
	}
	public WWindowItem.Options GetOptions() {
		return null;
	}
	public boolean Enabled() {
		return true;
	}

	public DataItem GetItem() {
		return m_Item;
	}
}
