/*
 * Browses the local file tree one directory at a time inside a window, titled by the current
 * directory's full path. m_CurItem holds the directory shown. Opening a subdirectory or pressing
 * Up swaps it and queues a rebuild of the listing, while a file is handed to DataManager to open.
 */
package com.torratia.windows.model;

import com.torratia.windows.GLControl;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.DataManager;
import com.torratia.windows.physical.FileItem;

import java.util.ArrayList;
import java.util.List;

public class FileWindowOperator extends WindowOperator {
	private WWindow m_View;
	private FileItem m_CurItem;
	List<WindowOperator.Item> m_CurItems;
	public FileWindowOperator(FileItem item) {
		m_CurItem = item;
	}
	public String GetTitleString() {
		return m_CurItem.GetPath();
	}

	public void OpenItem(FileWindowItem item) {
		FileItem f_item = (FileItem)item.GetItem();
		if(f_item.IsDir()) {
			m_CurItem = f_item;
			UpdateData();
		}
		else  {
			DataManager.Instance().ExecuteOpenItem(item.GetItem());
		}
	}

	public List<Item> GetItems() {
		m_CurItems = new ArrayList<Item>();
		List<FileItem> items = m_CurItem.GetSubItems();
		// The child list from GetSubItems is sorted in place before it is wrapped.
		FileItemSorter.SortFiles(items, m_SortType);
		for(int i = 0;i < items.size();i++) {
			FileWindowItem item = new FileWindowItem(items.get(i), this);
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
	 * GetItems and SetContent run later in a GLControl task, so m_View must already be set by
	 * SetWindow.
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
		// The parent is null at the top of the tree, and there the view is left unchanged.
		FileItem parent = m_CurItem.GetParentDir();
		if(parent != null) {
			m_CurItem = parent;
			UpdateData();
		}
	}

	@Override
	public DataItem GetDataItem() {
		return m_CurItem;
	}
}
