/*
 * Shows one WindowOperator.Item as an icon and a label arranged by Options.placement, and turns
 * touches into clicks, double clicks, drags and long clicks. OnTouchEvent records a press and may
 * put the item into the Pushed state. OnTick later fires the item's OnClick once the pushed period
 * is over, fires the long-click listener, and keeps the label in step with the item's short name.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.Color;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.gui.TouchEvent;
import com.torratia.windows.gui.WIcon;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WTextLabel;
import com.torratia.windows.model.WindowOperator;

public class WWindowItem extends WLayout {
    /**
     * Display settings for an item; MakeClone also clones both colors, so a clone's colors can be
     * changed apart from the original's.
     */
    public static class Options {
        public int icon_size = 32;

        public Color text_color = new Color(255, 255, 255, 255);
        public Color clicked_color = new Color(127, 127, 127, 255);

        public int padding_horiz = 0;
        public int padding_vert = 0;

        public String font = "FONT_FILENAMES";

        public ItemsPlacement placement = ItemsPlacement.Horizontal_Icon_Text;

        public Options MakeClone() {
            Options res = new Options();
            res.icon_size = icon_size;
            res.text_color = text_color.MakeClone();
            res.clicked_color = clicked_color.MakeClone();
            res.padding_horiz = padding_horiz;
            res.padding_vert = padding_vert;
            res.font = font;
            res.placement = placement;

            return res;
        }
    }

    /**
     * CLICK_TIME is how long the Pushed state lasts before OnClick fires, LONG_CLICK_TIME is how
     * long a press must be held, and DOUBLE_CLICK_TRIGGER_TIME is the largest gap between downs
     * that counts as a double click.
     */
    public static final int CLICK_TIME = 250;
    private static final int LONG_CLICK_TIME = 1000;
    public static final int DOUBLE_CLICK_TRIGGER_TIME = 400;

    public enum ItemsPlacement {
        Vertical_Icon_Text, Vertical_Text_Icon, Horizontal_Icon_Text, Horizontal_Text_Icon, Text_Only
    }

    public enum State {
        Idle, Pushed
    };

    private State m_State = State.Idle;

    private boolean m_Moveable = false;
    private boolean m_DoubleClickMode = false;
    private boolean m_Focused = false;
    private WindowOperator.Item m_Item;
    private long m_ClickTime;
    private WTextLabel text;

    // Data for long click:
    private boolean m_Down;
    private int m_DownX, m_DownY;
    private int m_AbsDownX, m_AbsDownY;
    private int m_LastAbsX, m_LastAbsY;

    private Listeners.OnLongClickListener m_LongClickListener;
    private WIcon m_Icon;

    private Options m_Options = new Options();

    public WWindowItem(GraphicView parent, WindowOperator.Item item, Options opts) {
        super(parent, null);

        m_Item = item;
        // The given options object is used directly in place of the default instance.
        m_Options = opts;

        SetDataItem(item.GetItem());

        Texture t = m_Item.GetIcon();
        if (m_Options.placement == ItemsPlacement.Horizontal_Icon_Text ||
                m_Options.placement == ItemsPlacement.Horizontal_Text_Icon)
            SetOrientation(Orientation.Horizontal);
        else
            SetOrientation(Orientation.Vertical);

        SetSizeMode(GraphicView.SizeMode.Wrap);

        SetGravity(Gravity.Begin);

        // Children are created in the order the placement names; Text_Only creates no icon, so
        // m_Icon stays null.
        if (m_Options.placement == ItemsPlacement.Horizontal_Icon_Text ||
                m_Options.placement == ItemsPlacement.Vertical_Icon_Text) {
            CreateIcon(t);
            CreateText();
        } else {
            if (m_Options.placement == ItemsPlacement.Text_Only) {
                CreateText();
            } else {
                CreateText();
                CreateIcon(t);
            }
        }

        SetPadding(m_Options.padding_horiz, m_Options.padding_vert);
    }

    @Override
    public void OnFocusChanged(boolean focus) {
        m_Focused = focus;
        super.OnFocusChanged(focus);
    }

    /**
     * Needs a placement with an icon, since only those placements create m_Icon; the same holds
     * for ReloadStdIcon and ChangeIcon.
     */
    public void ClearIcon() {
        m_Icon.ClearIcon();
    }

    public void SetOnLongClickListener(Listeners.OnLongClickListener l) {
        m_LongClickListener = l;
    }

    public void SetDoubleClickMode(boolean enabled) {
        m_DoubleClickMode = enabled;
    }

    public void SetMoveable(boolean moveable) {
        m_Moveable = moveable;
    }

    public void SetMaxTextWidth(int max_width) {
        text.SetMaxWidth(max_width);
    }

    public WindowOperator.Item GetItem() {
        return m_Item;
    }

    @Override
    public void OnSelectionChanged(boolean selected) {
        if (selected)
            Highlight();
        else
            ClearHighlight();
    }

    private void CreateIcon(Texture texture) {
        m_Icon = new WIcon(this, texture);
        m_Icon.SetTag("icon");
        m_Icon.Resize(m_Options.icon_size, m_Options.icon_size);
    }

    public void ReloadStdIcon() {
        m_Icon.SetTexture(m_Item.GetIcon());
    }

    public void ChangeIcon(Texture texture) {
        m_Icon.SetTexture(texture);
    }

    public WTextLabel GetTextLabel() {
        return text;
    }

    private void CreateText() {
        text = new WTextLabel(this, m_Options.font);
        text.SetText(m_Item.GetShortName());
        text.SetTag("text");
        text.SetTextColor(m_Item.Enabled() ? m_Options.text_color : m_Options.clicked_color);
    }

    public void Highlight() {
        SetTexture("TEXTURE_HIGHLIGHTED_ITEM");
    }

    public void ClearHighlight() {
        SetTexture((String) null);
    }

    @Override
    public boolean OnTouchEvent(TouchEvent event, int x, int y) {
        m_LastAbsX = GetAbsX() + x;
        m_LastAbsY = GetAbsY() + y;

        if (event == TouchEvent.Event_Down) {

            m_Down = true;

            if (m_Item.Enabled()) {
                long current_time = System.currentTimeMillis();

                m_DownX = x;
                m_DownY = y;
                m_AbsDownX = GetAbsX() + x;
                m_AbsDownY = GetAbsY() + y;

                // In double-click mode a first down only selects the item in its parent, and a
                // second down within 400 ms pushes it. E.g. downs at 0 and 300 ms push, but with
                // downs at 0 and 500 ms the second one just selects again.
                if (m_DoubleClickMode) {
                    if ((current_time - m_ClickTime) < WWindowItem.DOUBLE_CLICK_TRIGGER_TIME) {
                        m_State = State.Pushed;
                        text.SetTextColor(m_Options.clicked_color);
                    } else {
                        GetParent().SelectChild(this);
                    }
                } else {
                    m_State = State.Pushed;
                    text.SetTextColor(m_Options.clicked_color);
                }
                // Every enabled down restarts m_ClickTime, which both the pushed timeout and the
                // long-click timer in OnTick measure from.
                m_ClickTime = current_time;
            }
        } else if (event == TouchEvent.Event_Move && m_Moveable && m_Down) {

            // x is relative to the item, so moving by its offset from the down point keeps that
            // point under the pointer.
            int dx = x - m_DownX;
            int dy = y - m_DownY;
            MoveTo(GetRelX() + dx, GetRelY() + dy);

        } else if (event == TouchEvent.Event_Up || event == TouchEvent.Event_Secondary_Down || event == TouchEvent.Event_Secondary_Up) {

            // Ending the press stops a pending long click, but a Pushed state still fires its
            // click.
            m_Down = false;
        }

        return true;
    }

    @Override
    public void OnTick(long time_ms) {
        if (!text.GetText().equals(m_Item.GetShortName())) {
            text.SetText(m_Item.GetShortName());
            text.Invalidate();
        }

        if (m_State == State.Pushed) {
            // The click fires from a tick at least 250 ms after the down. m_ClickTime comes from
            // System.currentTimeMillis, so time_ms has to use the same clock.
            if (time_ms - m_ClickTime >= CLICK_TIME) {
                m_State = State.Idle;
                text.SetTextColor(m_Options.text_color);
                m_Item.OnClick();
            }
        }

        // A long click needs a listener, a press still held for over a second, an enabled and
        // focused item, and travel under 20 pixels counted as |dx| + |dy|. E.g. 12 right and 7
        // down (19) still fires. Clearing m_Down makes it fire once per press.
        if (m_Down && m_LongClickListener != null && time_ms - m_ClickTime > LONG_CLICK_TIME && m_Item.Enabled() &&
                m_Focused && (Math.abs(m_LastAbsX - m_AbsDownX) + Math.abs(m_LastAbsY - m_AbsDownY)) < 20) {
            m_LongClickListener.OnLongClick(this);
            m_Down = false;
        }
    }
}
