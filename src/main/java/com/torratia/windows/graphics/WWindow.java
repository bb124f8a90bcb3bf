/*
 * Builds a desktop window view with a title bar, a content area and a bottom bar, and handles
 * moving, resizing, maximizing and focus. The constructor registers the window with WindowsManager
 * and wires down listeners on the title bar and the scale icon. These listeners set m_CurAction
 * and a start point, and MouseCoordsUpdated then applies later pointer positions as a move or a
 * resize. OnSizeChanged lays out the three bars for a given size, OnDestroy unregisters the
 * window, and subclasses fill the layout returned by GetContentLayout.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.Color;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.TouchEvent;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WIcon;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WTextLabel;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.model.WindowsManager;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class WWindow extends GraphicView {
    public enum State {
        Idle, Moving, Expand_Horizontal, Expand_Vertical, Expand_Both
    }

    /**
     * Height of the bottom bar and side of the square scale icon; OnSizeChanged subtracts it from
     * the content height.
     */
    private final static int BOTTOM_BAR_DEF_HEIGHT = 40;
    /**
     * Values for m_CurAction: a down on the scale icon sets scale, and a down on the title bar
     * sets move.
     */
    protected final static int ACTION_SCALE = 0;
    protected final static int ACTION_MOVE = 1;
    protected final static int ACTION_NONE = -1;
    /**
     * Longest gap in milliseconds between two title-bar downs for them to count as a double click.
     */
    private static final int CLICK_TIME = 250;
    private final static int TITLE_BAR_DEF_HEIGHT = 40;
    /**
     * Shared counter behind m_WndId, so the first window gets 1 and each later one the next
     * number.
     */
    private static int s_Id = 0;

    private ScrollListLayout m_Vll;
    /**
     * Geometry saved by Maximize and restored by OnMaximize; these initial values apply if a
     * window already has the maximized size before Maximize has run.
     */
    private int m_NormalWidth = 200;
    private int m_NormalHeight = 180;
    private int m_NormalPosX = 100;
    private int m_NormalPosY = 100;
    private String m_Title = new String();
    private boolean m_Resizeable = true;

    protected int m_CurAction = ACTION_NONE;
    /**
     * Last absolute pointer position during a move; MouseCoordsUpdated advances it after each
     * event so deltas are incremental.
     */
    protected int m_DownX, m_DownY;
    /**
     * Absolute pointer position at the last applied resize step; it advances only once the
     * threshold is passed.
     */
    private int m_LastScaleX;
    private int m_LastScaleY;

    private long m_LastClickTime = 0; // For double-click

    private int m_ClicksCount = 0;

    private int m_WndId = ++s_Id;

    // -- graphic elements of window
    private WLayout title_bar;
    private WTextLabel title_text;

    private WLayout title_buttons_bar;
    private WGraphicButton min_button;
    private WGraphicButton max_button;
    private WGraphicButton close_button;

    private WLayout content_layout;
    private WLayout bottom_bar;
    private WIcon scale_icon;
    private WTextLabel bottom_text;

    public WWindow(GraphicView parent, String title) {
        super(parent);

        // The window registers itself before its children exist, and OnDestroy removes it again.
        WindowsManager.Instance().AddWindow(this);
        // -- title bar
        m_Title = title;

        title_bar = new WLayout(this, "TEXTURE_TITLE_BAR");
        title_bar.SetGravity(WLayout.Gravity.Begin);
        SetFrame(2, C.CLR_FRAME);

        title_bar.SetOnDownListener(new Listeners.OnDownListener() {

            @Override
            public void OnDown(GraphicView view, int x, int y, boolean secondary) {
                // x and y are relative to the title bar, so adding its absolute position gives the
                // screen coordinates that MouseCoordsUpdated compares against.
                m_DownX = title_bar.GetAbsX() + x;
                m_DownY = title_bar.GetAbsY() + y;
                m_CurAction = ACTION_MOVE;

                WindowsManager.Instance().GetDesktop().SetActiveWindow(WWindow.this);

                // The first down sets the count to 1. A later down within CLICK_TIME of the
                // previous one resets the count and toggles maximize, while a slower one leaves it
                // at 1 and acts as a new first click. E.g. downs at 1000 and 1200 ms toggle, but
                // downs at 1000 and 1300 ms do not.
                long time = System.currentTimeMillis();
                if (m_ClicksCount == 0) {
                    m_ClicksCount = 1;
                } else if (m_ClicksCount == 1) {
                    if (time - m_LastClickTime < CLICK_TIME) {
                        m_ClicksCount = 0;
                        OnMaximize();
                    }
                }
                m_LastClickTime = time;
            }
        });

        title_text = new WTextLabel(title_bar, "FONT_TITLE");

        SetTitle(m_Title);

        title_text.SetTextColor(C.CLR_TITLE_TEXT);

        title_buttons_bar = new WLayout(this, null);
        title_buttons_bar.SetGravity(WLayout.Gravity.End);

        int title_buttons_size = Application.Instance().GetGuiPrefs().title_buttons_size.value;

        min_button = new WGraphicButton(title_buttons_bar, "TEXTURE_BTN_MINIMIZE1", "TEXTURE_BTN_MINIMIZE2", new Listeners.OnClickListener() {

            @Override
            public void OnClick(GraphicView view) {
                // Minimize only hides the window, and it stays registered with WindowsManager.
                SetVisible(false);
            }
        });
        min_button.Resize(title_buttons_size, title_buttons_size);

        // The two 4-pixel spacers are the 8 extra pixels that OnSizeChanged reserves next to the
        // three buttons.
        WLayout padding1 = new WLayout(title_buttons_bar);
        padding1.Resize(4, title_buttons_size);

        max_button = new WGraphicButton(title_buttons_bar, "TEXTURE_BTN_MAXIMIZE1", "TEXTURE_BTN_MAXIMIZE2", new Listeners.OnClickListener() {

            @Override
            public void OnClick(GraphicView view) {
                OnMaximize();
            }
        });
        max_button.Resize(title_buttons_size, title_buttons_size);

        WLayout padding2 = new WLayout(title_buttons_bar);
        padding2.Resize(4, title_buttons_size);

        close_button = new WGraphicButton(title_buttons_bar, "TEXTURE_BTN_CLOSE_IDLE", "TEXTURE_BTN_CLOSE_PUSHED",
                new Listeners.OnClickListener() {

                    @Override
                    public void OnClick(GraphicView view) {
                        Destroy();
                    }
                });
        close_button.Resize(title_buttons_size, title_buttons_size);

        // -- content
        content_layout = new WLayout(this);
        content_layout.SetOrientation(WLayout.Orientation.Vertical);
        content_layout.SetSizeMode(GraphicView.SizeMode.Fixed);
        content_layout.SetGravity(WLayout.Gravity.Begin);

        // -- bottom bar
        bottom_bar = new WLayout(this, "TEXTURE_BOTTOM_BAR");
        bottom_bar.SetGravity(WLayout.Gravity.None);

        scale_icon = new WIcon(bottom_bar, "TEXTURE_EXPAND_PLATE");
        scale_icon.Resize(BOTTOM_BAR_DEF_HEIGHT, BOTTOM_BAR_DEF_HEIGHT);

        bottom_text = new WTextLabel(bottom_bar, "FONT_TITLE");
        bottom_text.SetTextColor(new Color(0, 0, 0));

        scale_icon.SetOnDownListener(new Listeners.OnDownListener() {

            @Override
            public void OnDown(GraphicView view, int x, int y, boolean secondary) {
                m_LastScaleX = scale_icon.GetAbsX() + x;
                m_LastScaleY = scale_icon.GetAbsY() + y;
                m_CurAction = ACTION_SCALE;

                WindowsManager.Instance().GetDesktop().SetActiveWindow(WWindow.this);
            }
        });
    }

    public void Maximize() {
        // The current geometry is stored first so OnMaximize can restore it.
        m_NormalWidth = GetWidth();
        m_NormalHeight = GetHeight();
        m_NormalPosX = GetRelX();
        m_NormalPosY = GetRelY();

        WDesktop wd = WindowsManager.Instance().GetDesktop();
        // The maximized window fills the parent's width and the height above the desktop panel,
        // starting from the top-left corner.
        int rest_h = GetParent().GetHeight() - wd.GetPanelHeight();

        Resize(GetParent().GetWidth(), rest_h);
        MoveTo(0, 0);
    }

    /**
     * Toggles between the maximized and the saved geometry; both the maximize button and a
     * title-bar double click call it.
     */
    private void OnMaximize() {
        WDesktop wd = WindowsManager.Instance().GetDesktop();
        int rest_h = GetParent().GetHeight() - wd.GetPanelHeight();

        // The window counts as maximized when it has the size Maximize gives: full width and the
        // height above the panel.
        if (GetWidth() == GetParent().GetWidth() && GetHeight() == rest_h) {
            Resize(m_NormalWidth, m_NormalHeight);
            MoveTo(m_NormalPosX, m_NormalPosY);
        } else
            Maximize();
    }

    public void SetResizeable(boolean resizeable) {
        m_Resizeable = resizeable;
    }

    public void SetBottomText(String text) {
        bottom_text.SetText(text);
    }

    public void MouseCoordsUpdated(int abs_x, int abs_y) {
        // A resize needs both an active scale drag and m_Resizeable, while a move has no such
        // flag.
        if (m_CurAction == ACTION_SCALE && m_Resizeable) {
            int dx = abs_x - m_LastScaleX;
            int dy = abs_y - m_LastScaleY;

            // Movement under 10 pixels on both axes is ignored. Because the start point is kept,
            // small steps add up until one axis reaches 10: e.g. dx 6 and then 12 resizes once,
            // making the window 12 wider.
            final int THR = 10;

            if (Math.abs(dx) >= THR || Math.abs(dy) >= THR) {
                m_LastScaleX = abs_x;
                m_LastScaleY = abs_y;
                int new_width = GetWidth() + dx;
                // Width and height are clamped only from below, to the minimum window size.
                if (new_width < C.WND_MIN_WIDTH)
                    new_width = C.WND_MIN_WIDTH;
                int new_height = GetHeight() + dy;
                if (new_height < C.WND_MIN_HEIGHT)
                    new_height = C.WND_MIN_HEIGHT;

                Resize(new_width, new_height);
            }
        } else if (m_CurAction == ACTION_MOVE) {
            // Each event moves the window by the change since the previous event, so the grab
            // point follows the pointer.
            int dx = abs_x - m_DownX;
            int dy = abs_y - m_DownY;
            m_DownX = abs_x;
            m_DownY = abs_y;

            MoveTo(GetRelX() + dx, GetRelY() + dy);
        }
    }

    public void SetTitle(String title) {
        m_Title = title;
        title_text.SetText(title);
    }

    public String GetTitle() {
        return m_Title;
    }

    protected WLayout GetContentLayout() {
        return content_layout;
    }

    public void Draw(GL10 gl) {
        super.Draw(gl);
    }

    @Override
    public void OnDraw(GL10 gl) {
    }

    public int GetWindowId() {
        return m_WndId;
    }

    @Override
    public void OnTick(long time_ms) {
    }

    protected WLayout GetTitleBar() {
        return title_bar;
    }

    protected WLayout GetBottomBar() {
        return bottom_bar;
    }

    @Override
    public void OnSizeChanged(int w, int h) {
        int title_buttons_size = Application.Instance().GetGuiPrefs().title_buttons_size.value;
        // The title is 6 pixels taller than its buttons. E.g. 32-pixel buttons give a 38-pixel
        // title, so a 180-pixel window gets 180 - 38 - 40 = 102 pixels of content.
        int title_height = title_buttons_size + 6;

        int bottom_height = BOTTOM_BAR_DEF_HEIGHT;

        // Three buttons plus the two 4-pixel spacers; the title text may use the rest of the
        // width.
        int title_buttons_width = title_buttons_size * 3 + 8;
        title_bar.Resize(w, title_height);
        content_layout.Resize(w, h - title_height - bottom_height);

        title_bar.MoveTo(0, 0);
        content_layout.MoveTo(0, title_height);

        bottom_bar.Resize(w, bottom_height);
        bottom_bar.MoveTo(0, GetHeight() - bottom_height);

        int max_text_width = title_bar.GetWidth() - title_buttons_width;
        title_text.SetMaxWidth(max_text_width);

        // The button bar starts where the title text ends and spans the rest of the title bar.
        title_buttons_bar.MoveTo(title_text.GetWidth(), 0);
        title_buttons_bar.Resize(title_bar.GetWidth() - title_text.GetWidth(), title_bar.GetHeight());

        scale_icon.MoveTo(bottom_bar.GetWidth() - scale_icon.GetWidth(), 0);

        bottom_text.MoveTo(0, 0);

        // The bottom text may use the bar's width minus the scale icon at its right edge.
        bottom_text.SetMaxWidth(bottom_bar.GetWidth() - scale_icon.GetWidth());
    }

    @Override
    public boolean OnTouchEvent(TouchEvent event, int x, int y) {
        if (event == TouchEvent.Event_Down) {
            // Any down inside the window focuses it, and OnFocusChanged then sets its z-order.
            WindowsManager.Instance().SetFocused(this);
        }
        return true;
    }

    @Override
    public void OnDestroy(GL10 gl) {
        WindowsManager.Instance().RemoveWindow(this);
    }

    @Override
    public void OnFocusChanged(boolean focused) {
        SetZOrder(focused ? C.Z_ORDER_FOCUSED : C.Z_ORDER_NO_FOCUSED);
        super.OnFocusChanged(focused);
    }

    public void SetContent(List<WindowOperator.Item> items) {
    }

    public void RefreshData() {
    }
}
