/*
 * Shows a scrollable list of text-only tag items that the user toggles by pressing. The chosen
 * tags are kept in m_SelectedTags: each press adds or removes its tag, then UpdateSelection
 * highlights the matching children and passes the list to the TagsChangedListener given to the
 * constructor. ResetTags empties the selection and notifies the listener the same way.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.physical.DataItem;

import java.util.ArrayList;
import java.util.List;

public class WTagList extends ScrollListLayout {
	/**
	 * Selected tag names in the order they were pressed; GetSelectedTags returns this same list.
	 */
	private List<String> m_SelectedTags = new ArrayList<String>();

	public WTagList(GraphicView parent, TagsChangedListener l){
		super(parent,true);
		m_Listener = l;
	}
	public List<String> GetSelectedTags(){ return m_SelectedTags;}
	
	public void ResetTags(){
		m_SelectedTags.clear();
		UpdateSelection();
	}
	/**
	 * Appends one text item per tag, padded by 10 on each side, and keeps any children already
	 * present.
	 */
	public void SetTags(List<String> tags){
	
		
		for (int i=0;i<tags.size();i++){
			WWindowItem.Options opts = new WWindowItem.Options();
			opts.icon_size = Application.Instance().GetGuiPrefs().small_icons_size.value;
			opts.text_color = C.CLR_FILES_TEXT;
			opts.placement = WWindowItem.ItemsPlacement.Text_Only;
			opts.padding_horiz = 10;
			opts.padding_vert = 10;
			WWindowItem w_item = new WWindowItem(this,new TagItem(tags.get(i)), opts);
			w_item.SetDoubleClickMode(false);
			
			SetListenersToItem(w_item);
		}
		SetMultipleSelectionMode(false);
	}
	
	/**
	 * A child is selected when its name equals any stored tag; for example, stored [a, c] with
	 * children a, b, c selects a and c.
	 */
	private void UpdateSelection(){

		List<GraphicView> selected = new ArrayList<GraphicView>();
		
		for (int i=0;i<GetChildrenCount();i++){			
			WWindowItem w_item = (WWindowItem)GetChild(i);
			String tag = w_item.GetItem().GetName();
			for (int j=0;j<m_SelectedTags.size();j++){
				if (m_SelectedTags.get(j).equals(tag)){
					selected.add(w_item);
					break;
				}
			}
			SelectChildren(selected);					
		}
		// The listener is told on every update, including ResetTags with an empty list.
		m_Listener.OnTagsChanged(m_SelectedTags);
	 
	}
	private void SetListenersToItem(final WWindowItem w_item){
		
		w_item.SetOnDownListener(new Listeners.OnDownListener(){
			@Override
			public void OnDown(GraphicView view, int x, int y,boolean secondary) {
			
				String tag = w_item.GetItem().GetName();
				
				
				// toggle: remove the tag if already selected, otherwise add it
				boolean already_exists = false;
				// Walking backwards lets remove(i) work without skipping the next entry, and it
				// drops every copy of the tag.
				for (int i=WTagList.this.m_SelectedTags.size()-1;i>=0;i--){
					if (WTagList.this.m_SelectedTags.get(i).equals(tag)){
						WTagList.this.m_SelectedTags.remove(i);
						already_exists = true;
					}
				}
				
				if (!already_exists)
					WTagList.this.m_SelectedTags.add(tag);
				
				
				WTagList.this.UpdateSelection();
			}
		});
		
	}

	
	/**
	 * A bare item holding only the tag text, with no data item, icon or options and a click that
	 * does nothing; GetName is the value that selection compares.
	 */
	class TagItem implements WindowOperator.Item{
		private String m_Tag;
		public TagItem(String tag){
			m_Tag = tag;
		}
		@Override
		public DataItem GetItem() { return null;}
		
		@Override
		public String GetName() {
			return m_Tag;
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public void OnClick() {
		}

		@Override
		public WWindowItem.Options GetOptions() {
			return null;
		}
		
	}
	
	interface TagsChangedListener{
		public void OnTagsChanged(List<String> tags);
	}
	
	/**
	 * Set in the constructor and called on every UpdateSelection, so it must not be null.
	 */
	private TagsChangedListener m_Listener;
	
}
