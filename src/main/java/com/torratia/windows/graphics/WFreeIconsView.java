/*
 * Places child views on an invisible grid of square cells that fills the view, and passes every
 * touch through. Cell coordinates are rebuilt on each size change, so both placement methods
 * depend on OnSizeChanged having run first. Children are either packed into cells by their index
 * or moved to the first cell that no child sits near.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.TouchEvent;

import javax.microedition.khronos.opengles.GL10;

public class WFreeIconsView extends GraphicView
{
    private int m_CellSize;
    int[] m_CellX, m_CellY;
    public WFreeIconsView(GraphicView parent, int cell_size)
    {
        super(parent);
        m_CellSize = cell_size;
    }
    /**
     * Cells run row by row from the top-left corner, and partial cells at the edges are dropped.
     * For example, 250x130 with cell size 64 gives 3 columns and 2 rows: (0,0), (64,0), (128,0),
     * (0,64), (64,64), (128,64).
     */
    private void BuildCellsCoords()
    {
        int columns = GetWidth()/m_CellSize;
        int rows = GetHeight()/m_CellSize;
        m_CellX = new int[columns*rows];
        m_CellY = new int[columns*rows];
        for (int i = 0, cur_cell = 0; i < rows; i++)
           for(int j = 0; j< columns; j++, cur_cell++)
           {
               m_CellX[cur_cell] = j*m_CellSize;
               m_CellY[cur_cell] = i*m_CellSize;
           }        
    }
    @Override
    public void OnDraw(GL10 gl){}

    @Override
    public void OnDestroy(GL10 gl) {}

    @Override
    public void OnTick(long time_ms) {}
    /**
     * Child i goes to cell i. This needs at least as many cells as children, or the array index
     * runs past the end.
     */
    public void RearrangeAllChildren()
    {
        for (int i = 0; i < m_Children.size(); i++)
        {
            m_Children.get(i).MoveTo(m_CellX[i], m_CellY[i]);
        }
    }
    /**
     * Cells are scanned in grid order. A cell counts as taken when any child, including the one
     * being placed if it is already a child, lies less than half a cell from it on both axes. If
     * every cell is taken, the child is not moved.
     */
    public void MoveChildToFreePlace(GraphicView child)
    {
        for (int i = 0; i < m_CellX.length; i++)
        {
            int x = m_CellX[i], y = m_CellY[i];
            boolean cell_occupated = false;
            int child_x, child_y;
            for (int j = 0; j < m_Children.size(); j++)
            {
                child_x = m_Children.get(j).GetRelX();
                child_y = m_Children.get(j).GetRelY();
                if (Math.abs(child_x - x) < m_CellSize/2 && Math.abs(child_y - y) < m_CellSize/2)
                {
                    cell_occupated = true;
                    break;
                }
            }
            if (!cell_occupated)
            {
                child.MoveTo(x, y); 
                break;
            }
        }
    }
    @Override
    public boolean OnTouchEvent(TouchEvent event, int x, int y)
    {
        // Don't consume anything
        return false;
    }
    @Override
    public void OnSizeChanged(int width, int height)
    {
        BuildCellsCoords();      
    }
}
