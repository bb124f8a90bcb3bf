/*
 * Builds a popup menu of WWindowItem rows from a list of items, one row per item in list order,
 * rebuilt from scratch by SetContent or Refresh. HighlightItem and GetObjectForItem find rows by
 * item identity, and HighlightItem relies on child i being the row for item i, which BuildMenu
 * ensures.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.C;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.model.WindowsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical popup menu registered with WindowsManager under an optional parent menu. Its menu z
 * order keeps it above other views.
 */
public class WMenu extends WLayout {
    private List<WindowOperator.Item> m_Items = new ArrayList<WindowOperator.Item>();
    
    public WMenu(GraphicView parent, WMenu menu_parent) {
        super(parent, "TEXTURE_MENU_BACK");
        SetOrientation(WLayout.Orientation.Vertical);
        SetGravity(WLayout.Gravity.Begin);
        SetZOrder(C.Z_ORDER_MENU);
        SetFrame(1, C.CLR_MENU_FRAME);
        WindowsManager.Instance().AddMenu(this, menu_parent);
    }
    
    /**
     * Same as the other constructor but with a background texture chosen by the caller.
     */
    public WMenu(GraphicView parent, WMenu menu_parent, String texture) {
        super(parent, texture);
        SetOrientation(WLayout.Orientation.Vertical);
        SetGravity(WLayout.Gravity.Begin);
        SetZOrder(C.Z_ORDER_MENU);
        SetFrame(1, C.CLR_MENU_FRAME);
        WindowsManager.Instance().AddMenu(this, menu_parent);
    }
     
    public void SetContent(List<WindowOperator.Item> items) {
        m_Items = items;
        BuildMenu();
    }
    
    public void Refresh() {
        BuildMenu();
    }
    
    /**
     * Compares with ==, so only that exact instance is highlighted; every other row is cleared.
     */
    public void HighlightItem(WindowOperator.Item item) {
        for (int i=0; i<m_Items.size(); i++) {
            WWindowItem w_item = (WWindowItem) GetChild(i);
            if (m_Items.get(i) == item) {
                w_item.Highlight();
            } else {
                w_item.ClearHighlight();
            }
        }
    }
    
    /**
     * Returns null when no row was built for that instance.
     */
    public WWindowItem GetObjectForItem(WindowOperator.Item item) {
        for (int i=0; i<m_Children.size(); i++) {
            WWindowItem w_item = (WWindowItem) m_Children.get(i);
            if (w_item.GetItem() == item)
                return w_item;
        }
        
        return null;
    }
    
    
    /**
     * Old rows are destroyed first so repeated calls do not stack; items without options get
     * 32-pixel icons with 40 horizontal and 20 vertical padding.
     */
    private void BuildMenu() {
        DestroyAllChildren();
        for (int i=0; i<m_Items.size(); i++) {
            WWindowItem.Options opts = m_Items.get(i).GetOptions();
            if (opts == null) {
                opts = new WWindowItem.Options();
                opts.icon_size = 32;
                opts.padding_horiz = 40;
                opts.padding_vert = 20;
                opts.text_color = C.CLR_FILES_TEXT;
                opts.placement = WWindowItem.ItemsPlacement.Horizontal_Icon_Text;
            }

            new WWindowItem(this, m_Items.get(i), opts);            
        }
    }
    
}
