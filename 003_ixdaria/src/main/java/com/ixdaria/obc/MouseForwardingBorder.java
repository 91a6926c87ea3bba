/*
 * Wraps another Border and draws a component inside its top edge, then relays the container's
 * mouse events to that component so it reacts even though it is only painted. getBorderInsets
 * reserves room for the component's preferred height, paintBorder lowers the inner border and
 * records the painted area in rect, and forwardMouseEvent routes events by that rect, so nothing
 * is forwarded before the first paint.
 */
package com.ixdaria.obc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class MouseForwardingBorder implements MouseListener, Border
{

    protected int offsetX = 10;
    protected int offsetY = 0;

    protected Component comp;
    protected JComponent container;
    protected Rectangle rect;
    protected Border border;

    public MouseForwardingBorder(Component comp, JComponent container, Border border, int offsetY)
        {
        this.comp = comp;
        this.container = container;
        this.border = border;
                this.offsetY = offsetY;
        container.addMouseListener(this);
    }

    /* Border interface */
    public Insets getBorderInsets(Component c)
    {
            Dimension dim = comp.getPreferredSize();
                Insets ret = border.getBorderInsets(c);
        // Example: offsetY 0, an inner top inset of 1 and a component 20 pixels high give a top
        // inset of 0 + max(1, 20) = 20.
        ret.top = offsetY + Math.max(ret.top, dim.height);
        return ret;
    }

    /* Border interface */
    public boolean isBorderOpaque()
    {
        return true;
    }

    /* Border interface */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
                Insets dum = border.getBorderInsets(c);
                Insets ins = getBorderInsets(c);
                // With those numbers the offset is 0 + (20 - 1 - 0) / 2 = 9, so the inner border's
                // top line runs through the middle of the component.
                int hVertCenterOffset = offsetY + (ins.top - dum.top - offsetY) / 2;

                //paint border first
                border.paintBorder(c, g, x, y + hVertCenterOffset, width, height - hVertCenterOffset);

                Dimension dim = comp.getPreferredSize();
                rect = new Rectangle(offsetX, offsetY, dim.width, dim.height);
                SwingUtilities.paintComponent(g, comp, (Container)c, rect);
    }

    private void forwardMouseEvent(MouseEvent e)
    {
        // Only events inside rect are relayed; the component is given rect as its bounds and
        // receives the point shifted by offsetX and offsetY into its own coordinates.
        if( rect!= null && rect.contains( e.getX(), e.getY() ) )
        {
            final Point p2 = e.getPoint();
            p2.translate(-offsetX, -offsetY);
            comp.setBounds(rect);
            comp.dispatchEvent(new MouseEvent( comp, e.getID(), e.getWhen(), e.getModifiers(), p2.x, p2.y, e.getClickCount(), e.isPopupTrigger()));
      //repaint if the dispatched event invalidated the component
        if ( !comp.isValid() )
        container.repaint();
    }
    }

    public void mouseClicked(MouseEvent e)
    {
       forwardMouseEvent( e );
    }

    public void mouseEntered(MouseEvent e)
    {
       forwardMouseEvent( e );
    }

    public void mouseExited(MouseEvent e)
    {
       forwardMouseEvent( e );
    }

    public void mousePressed(MouseEvent e)
    {
       forwardMouseEvent( e );
    }

    public void mouseReleased(MouseEvent e)
    {
       forwardMouseEvent( e );
    }

}
