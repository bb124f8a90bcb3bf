/*
 * Defines what each window's content operator supplies: a title, a listing of Items, the window it
 * draws into, Up navigation and the backing data item. It also holds the sort type and the
 * name-cutting flag that subclasses read when they build their listings.
 */
package com.torratia.windows.model;

import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.physical.DataItem;

import java.util.List;

public abstract class WindowOperator {
	public static enum ViewType {
		VerticalList,
		HorizontalIcons
	}
	public static enum SortType {
		By_Name,
		BySize,
		ByType,
		ByChangeTime
	}
	private boolean m_CutNames = true;
	/**
	 * Defaults to By_Name. SetSortType only stores the value, so a new order appears only when a
	 * subclass next builds its listing.
	 */
	protected SortType m_SortType = SortType.By_Name;
	public abstract String GetTitleString();
	public abstract List<Item> GetItems();
	public abstract void SetWindow(WWindow wnd);
	public abstract void OnViewTypeChanged(ViewType new_type);
	public abstract void OnUpButtonPressed();
	public abstract DataItem GetDataItem();
	public void SetSortType(SortType type) {
		m_SortType = type;
	}
	public SortType GetSortType() {
		return m_SortType;
	}
	public boolean GetCutNamesFlag() {
		return m_CutNames;
	}
	public void SetCutNamesFlag(boolean flag) {
		m_CutNames = flag;
	}
	public interface Item {
		public static interface OnItemSelectedListener {
			public void OnItemSelected();
			public void OnItemDeselected();
		}
		public String GetName();
		public String GetShortName();
		public Texture GetIcon();
		/**
		 * Callers must handle null, which every Item in these files returns.
		 */
		public WWindowItem.Options GetOptions(); //can be null
		public DataItem GetItem();
		public boolean Enabled();
		public void OnClick();
	}	
}
