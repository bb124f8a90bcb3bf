/*
 * Browses the inside of an archive as a window listing, one directory level at a time. The level
 * shown lives in m_CurItem. Opening a subdirectory or pressing Up replaces it and queues a
 * refresh, while opening a file is handed to DataManager. Each refresh sorts the level's children
 * and wraps each one in an ArchiveFileWindowItem that routes clicks back to this operator.
 */
package com.torratia.windows.model;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.GLControl;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.physical.ArchiveFileItem;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.DataManager;
import com.torratia.windows.physical.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ArchiveFileWindowOperator extends WindowOperator {
	private WWindow m_View;
	private ArchiveFileItem m_CurItem;
	List<WindowOperator.Item> m_CurItems;
	/**
	 * Wraps one archive entry and keeps the operator, so a click can navigate within the same
	 * window.
	 */
	public static class ArchiveFileWindowItem implements Item {
		private ArchiveFileItem m_Item;
		private ArchiveFileWindowOperator m_Op;
		
		public ArchiveFileWindowItem(ArchiveFileItem item, ArchiveFileWindowOperator op) {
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
			m_Op.OpenItem(m_Item);
		}
		public String GetShortName() {
			// When the operator's cut flag is set, C.CutString shortens the name to the limit from
			// the GUI preferences; otherwise the full name is shown.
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
	public ArchiveFileWindowOperator(ArchiveFileItem cur_item) {
		m_CurItem = cur_item;
	}
	public String GetTitleString() {
		return m_CurItem.GetName();
	}

	/**
	 * A directory becomes the new current level and triggers a refresh; anything else is opened
	 * through DataManager, and the listing stays unchanged.
	 */
	public void OpenItem(ArchiveFileItem item) {
		if(item.IsDir()) {
			m_CurItem = item;
			UpdateData();
		}
		else  {
			DataManager.Instance().ExecuteOpenItem(item);
		}
	}

	public List<Item> GetItems() {
		m_CurItems = new ArrayList<Item>();
		
		List<FileItem> children = m_CurItem.GetSubItems();
		
		// Sorts the list returned by GetSubItems in place, using the sort type inherited from
		// WindowOperator.
		FileItemSorter.SortFiles(children, m_SortType);
		for(int i = 0;i < children.size();i++) {
			// Every child is cast to ArchiveFileItem, so an archive entry's sub-items must
			// themselves be archive entries.
			ArchiveFileItem af_item = (ArchiveFileItem)children.get(i);
			ArchiveFileWindowItem item = new ArchiveFileWindowItem(af_item, this);
			m_CurItems.add(item);
		}
		return m_CurItems;
	}

	public void SetWindow(WWindow wnd) {
		m_View = wnd;
		UpdateData();				
	}

	public void OnViewTypeChanged(ViewType new_type) {}

	/**
	 * The listing is rebuilt inside a task queued on GLControl, so m_CurItem and m_View are read
	 * when the task runs; SetWindow must have run first.
	 */
	private void UpdateData() {
		GLControl.GLTask task = new GLControl.GLTask() {
			@Override
			public void Run() {
				m_View.SetContent(GetItems());		
			}
		};
		GLControl.Instance().AddTask(task);
	}

	@Override
	public void OnUpButtonPressed() {
		// At the archive root the parent is null, and the level stays as it is.
		ArchiveFileItem af_item = (ArchiveFileItem)m_CurItem.GetParentDir();
		if(af_item != null) {
			m_CurItem = af_item;
			UpdateData();
		}
	}

	@Override
	public DataItem GetDataItem() {
		return m_CurItem;
	}
}
