package com.torratia.windows.gui;

import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.model.WindowOperator;

/**
 * A desktop icon that can be dragged by touch.
 */
public class WDesktopIcon extends WWindowItem {
    //---------------------------------------------------------------------------------------------
    private int m_DownX;
    private int m_DownY;
    //---------------------------------------------------------------------------------------------
    public WDesktopIcon(GraphicView parent, WindowOperator.Item item, Options opts) {
        super(parent, item, opts);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public boolean OnTouchEvent(TouchEvent event, int x, int y) {
        if (event == TouchEvent.Event_Down) {
            m_DownX = x;
            m_DownY = y;
        }

        if (event == TouchEvent.Event_Move) {
            // x and y are relative to the icon, which moves with the finger, so the offset from
            // the Down point is the movement since the last Move.
            int dx = x - m_DownX;
            int dy = y - m_DownY;
            MoveTo(GetRelX() + dx, GetRelY() + dy);
        }

        return super.OnTouchEvent(event, x, y);
    }
    //---------------------------------------------------------------------------------------------
}
