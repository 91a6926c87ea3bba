/*
 * Scroll bar look with three parts: the thumb is an unscaled image, the track is a two-color
 * gradient with lines on both long edges, and the end buttons are IxdariaArrowButton instances.
 * The paint and sizing overrides read the instance colors and the shared static sizes and icons
 * through the base class's scrollbar field. The minimum and maximum thumb sizes are set to one
 * value, which pins the thumb length to the image length along the scroll axis.
 */
package com.ixdaria.afc.ui.lnf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

import com.ixdaria.afc.util.ColorUtil;

/**
 * Scroll bar with fixed-size thumb images, a gradient track and IxdariaArrowButton arrows.
 */
public class IxdariaScrollBarUI extends BasicScrollBarUI
{

    /**
     * Thumb length in pixels along a horizontal bar, used as both the minimum and the maximum.
     */
    protected static int thumbWidth = 29;

    protected static int thumbHeight = 29;

    protected static int arrowButtonSize = 19;

    protected static int scrollBarThickness = 19;

    protected Color borderColor = ColorUtil.parseColor("B1B1B1");

    protected Color disabledBorderColor = ColorUtil.parseColor("D3D3D3");

    protected Color trackHTopColor = ColorUtil.parseColor("9B9B9B");

    protected Color trackHBottomColor1 = ColorUtil.parseColor("D1D1D1");

    protected Color trackVLeftColor = ColorUtil.parseColor("9B9B9B");

    protected Color trackVRightColor1 = ColorUtil.parseColor("D1D1D1");

    protected Color disabledTrackColor = Color.white;

    /**
     * Thumb images are loaded from the classpath once, when the class initializes, and every
     * instance shares them.
     */
    protected static Icon hDefaultThumbIcon = new ImageIcon(IxdariaScrollBarUI.class
        .getResource("/lnf/scrollbar_h_default.gif"));

    protected static Icon hDisabledThumbIcon = new ImageIcon(IxdariaScrollBarUI.class
        .getResource("/lnf/scrollbar_h_disabled.gif"));

    protected static Icon vDefaultThumbIcon = new ImageIcon(IxdariaScrollBarUI.class
        .getResource("/lnf/scrollbar_v_default.gif"));

    protected static Icon vDisabledThumbIcon = new ImageIcon(IxdariaScrollBarUI.class
        .getResource("/lnf/scrollbar_v_disabled.gif"));

    public IxdariaScrollBarUI()
    {
        super();
        // If setting the colors fails, the error is printed and the UI is still built, keeping the
        // colors from the field initializers.
        try
        {
            this.initColors();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initColors()
    {
        this.borderColor = ColorUtil.parseColor("B1B1B1");

        this.disabledBorderColor = ColorUtil.parseColor("D3D3D3");

        this.trackHTopColor = ColorUtil.parseColor("9B9B9B");

        this.trackHBottomColor1 = ColorUtil.parseColor("D1D1D1");

        this.trackVLeftColor = ColorUtil.parseColor("9B9B9B");

        this.trackVRightColor1 = ColorUtil.parseColor("D1D1D1");

        this.disabledTrackColor = Color.white;
    }

    protected JButton createDecreaseButton(int direction)
    {
        return new IxdariaArrowButton(direction);
    }

    protected JButton createIncreaseButton(int direction)
    {
        return new IxdariaArrowButton(direction);
    }

    protected Dimension getMaximumThumbSize()
    {
        Dimension dimension = super.getMaximumThumbSize();
        if (scrollbar.getOrientation() == VERTICAL)
        {
            dimension.height = thumbHeight;
        }
        else if (scrollbar.getOrientation() == HORIZONTAL)
        {
            dimension.width = thumbWidth;
        }
        return dimension;
    }

    protected Dimension getMinimumThumbSize()
    {
        // Together with the matching maximum, this leaves the base layout no room to vary the
        // thumb length. The size across the axis still comes from the base class.
        Dimension dimension = super.getMinimumThumbSize();
        if (scrollbar.getOrientation() == VERTICAL)
        {
            dimension.height = thumbHeight;
        }
        else if (scrollbar.getOrientation() == HORIZONTAL)
        {
            dimension.width = thumbWidth;
        }
        return dimension;
    }

    public Dimension getPreferredSize(JComponent c)
    {
        // The component argument is unused, and the orientation comes from the installed
        // scrollbar. A vertical bar prefers 19 wide by 48 tall, and a horizontal one 48 wide by 19
        // tall.
        if (scrollbar.getOrientation() == VERTICAL)
        {
            return new Dimension(scrollBarThickness, 48);
        }
        else
        {
            return new Dimension(48, scrollBarThickness);
        }
    }

    protected void paintThumb(Graphics g, JComponent c, Rectangle r)
    {
        // An empty thumb rectangle paints nothing and leaves the translation untouched.
        if (r.isEmpty())
        {
            return;
        }

        g.translate(r.x, r.y);

        Icon icon = null;

        if (scrollbar.getOrientation() == HORIZONTAL)
        {
            if (scrollbar.isEnabled())
            {
                icon = hDefaultThumbIcon;
            }
            else
            {
                icon = hDisabledThumbIcon;
            }
        }
        else if (scrollbar.getOrientation() == VERTICAL)
        {
            if (scrollbar.isEnabled())
            {
                icon = vDefaultThumbIcon;
            }
            else
            {
                icon = vDisabledThumbIcon;
            }
        }

        if (icon != null)
        {
            // The icon is drawn at its own size from the thumb's top-left corner and is not
            // stretched to fill the rectangle.
            icon.paintIcon(c, g, 0, 0);
        }

        g.translate(-r.x, -r.y);
    }

    protected void paintTrack(Graphics g, JComponent c, Rectangle r)
    {
        g.translate(r.x, r.y);

        // The gradient needs Graphics2D, so the Graphics passed in is cast to it.
        Graphics2D g2d = (Graphics2D) g;
        Paint savePaint = g2d.getPaint();
        Paint paint = null;

        if (scrollbar.getOrientation() == HORIZONTAL)
        {
            // The horizontal gradient runs top to bottom across the bar's height. For a 19-pixel
            // track it spans y 0 to 18, and the false flag makes it acyclic.
            paint = new GradientPaint(0, 0, this.trackHTopColor, 0, r.height - 1, this.trackHBottomColor1, false);
        }
        else if (scrollbar.getOrientation() == VERTICAL)
        {
            paint = new GradientPaint(0, 0, this.trackVLeftColor, r.width - 1, 0, this.trackVRightColor1, false);

        }
        else
        {
            // The translation must be undone on this early return too, or later painting would be
            // offset.
            g.translate(-r.x, -r.y);
            return;
        }

        g2d.setPaint(paint);
        g2d.fillRect(0, 0, r.width, r.height);
        // The previous Paint is restored before switching to a plain color for the edge lines.
        g2d.setPaint(savePaint);
        Color saveColor = g.getColor();
        if (scrollbar.isEnabled())
        {
            g.setColor(this.borderColor);
        }
        else
        {
            g.setColor(this.disabledBorderColor);
        }

        if (scrollbar.getOrientation() == HORIZONTAL)
        {
            // Lines run along the two long sides only, so the two short ends get no line.
            g.drawLine(0, 0, r.width - 1, 0);
            g.drawLine(0, r.height - 1, r.width - 1, r.height - 1);
        }
        else if (scrollbar.getOrientation() == VERTICAL)
        {
            g.drawLine(0, 0, 0, r.height - 1);
            g.drawLine(r.width - 1, 0, r.width - 1, r.height - 1);
        }

        g.setColor(saveColor);
        g.translate(-r.x, -r.y);
    }
}
