/*
 * Paints a JIxdariaProgressBar in two layers, with a vertical background gradient under a vertical
 * foreground gradient for the progress. Indeterminate mode fills the moving box that
 * BasicProgressBarUI's getBox computes. Determinate mode draws one thick line whose length comes
 * from getAmountFull, and that line is dashed into cells when cell spacing is set. The text
 * colours come from the bar's textColor and barTextColor fields through the selection-colour
 * hooks. Text is drawn over the fill when string painting is on.
 */
package com.ixdaria.afc.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicProgressBarUI;

import com.ixdaria.afc.util.ColorUtil;

class ProgressBarUI extends BasicProgressBarUI
{
  protected Color topBgColor = ColorUtil.parseColor("D8D8D8");
  protected Color bottomBgColor = Color.white;
  protected Color topFgColor = ColorUtil.parseColor("009EFF");
  protected Color bottomFgColor = ColorUtil.parseColor("0049A8");
  private final JIxdariaProgressBar bar;

  /**
   * This rectangle is reused between indeterminate paints. getBox receives the previous rectangle
   * and can fill it in place, and it returns null when there is no box to draw.
   */
  private Rectangle boxRect;

  ProgressBarUI(
          final JIxdariaProgressBar bar
          )
  {
      this.bar = bar;
  }
  
  /**
   * BasicProgressBarUI uses this colour for text over the unfilled part, so that text takes the
   * bar's textColor.
   */
  protected Color getSelectionBackground()
  {
    return bar.textColor;
  }

  /**
   * This is the colour for text over the filled part, taken from the bar's barTextColor.
   */
  protected Color getSelectionForeground()
  {
    return bar.barTextColor;
  }

  protected void paintIndeterminate(Graphics g, JComponent c)
  {
    Rectangle r = bar.getBounds();
    Graphics2D g2 = (Graphics2D)g;

    // The gradient runs down from y 1 to bar.barHeight - 2 without cycling, so rows past the end
    // keep the end colour. Both x values are equal, so the colour does not change across the
    // width.
    GradientPaint gp = new GradientPaint(1, 1, topBgColor, 1, bar.barHeight - 2, bottomBgColor, false);

    g2.setPaint(gp);
    // This fills the component's bounds minus a one-pixel ring, using the bounds and not the
    // insets.
    g2.fillRect(1, 1, r.width - 2, r.height - 2);    

    // Draw a little box inside the border to indicate indeterminate
    // progress
    Insets b = progressBar.getInsets(); // area for border
    int barRectWidth = progressBar.getWidth() - (b.right + b.left);
    int barRectHeight = progressBar.getHeight() - (b.top + b.bottom);
    
    boxRect = getBox(boxRect);
    
    if (boxRect != null) {
        gp = new GradientPaint(1, 1, topFgColor, 1, bar.barHeight - 2, bottomFgColor, false);

        g2.setPaint(gp);
        
        g2.fillRect(boxRect.x, boxRect.y, boxRect.width, boxRect.height);    
    }

    // Text is drawn only when a box exists, and boxRect.width is passed to paintString as the
    // filled amount.
    if (progressBar.isStringPainted() && boxRect != null)
        paintString(g2, b.left, b.top, barRectWidth, barRectHeight, boxRect.width, b);        
  }

  protected void paintDeterminate(Graphics g, JComponent c)
  {
    Rectangle r = bar.getBounds();
    Graphics2D g2 = (Graphics2D)g;

    GradientPaint gp = new GradientPaint(1, 1, topBgColor, 1, bar.barHeight - 2, bottomBgColor, false);

    g2.setPaint(gp);
    g2.fillRect(1, 1, r.width - 2, r.height - 2);    
    
    Insets b = progressBar.getInsets(); // area for border
    // This is the content area inside the insets. For a 100 by 20 bar with an inset of 2 on every
    // side, it is 96 by 16.
    int barRectWidth = progressBar.getWidth() - (b.right + b.left);
    int barRectHeight = progressBar.getHeight() - (b.top + b.bottom);
    
    // amount of progress to draw
    int amountFull = getAmountFull(b, barRectWidth, barRectHeight);
    
    // draw the progress bar
    gp = new GradientPaint(1, 1, topFgColor, 1, bar.barHeight - 2, bottomFgColor, false);

    g2.setPaint(gp);

    // A stroke as wide as the content height turns one line along the middle row into a filled
    // band. CAP_BUTT makes that band end exactly at the line's end points.
    if (progressBar.getOrientation() == SwingConstants.HORIZONTAL)
    {
      // In the dashed case, the pattern is cLength pixels on and cSpacing pixels off, starting at
      // the line's start point.
      int cLength = getCellLength();
      int cSpacing = getCellSpacing();
      
      // solid stroke when there is no cell spacing, dashed cells otherwise
      if (cSpacing == 0 && amountFull > 0)
        g2.setStroke(new BasicStroke(barRectHeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      else
        g2.setStroke(new BasicStroke(barRectHeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                                     0, new float[] {cLength, cSpacing }, 0));
      
      // Right-to-left bars grow leftward from the right edge. With a width of 96, an inset of 2
      // and amountFull of 48, the line runs from x 98 to x 50.
      if (c.getComponentOrientation().isLeftToRight())
        g2.drawLine(b.left, barRectHeight / 2 + b.top,
                    amountFull + b.left, barRectHeight / 2 + b.top);
      else
        g2.drawLine(barRectWidth + b.left, barRectHeight / 2 + b.top, barRectWidth + b.left - amountFull, barRectHeight / 2 + b.top);
    }
    else  // VERTICAL
    {
      int cLength = getCellLength();
      int cSpacing = getCellSpacing();
      
      // solid stroke when there is no cell spacing, dashed cells otherwise
      if (cSpacing == 0 && amountFull > 0)
        g2.setStroke(new BasicStroke(barRectWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      else
        g2.setStroke(new BasicStroke(barRectWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                                     0, new float[] {cLength, cSpacing }, 0));
            
      // Vertical bars grow upward from the bottom of the content area, centred across its width.
      g2.drawLine(barRectWidth / 2 + b.left, b.top + barRectHeight, 
                  barRectWidth / 2 + b.left, b.top + barRectHeight - amountFull);
    }
    
    // Deal with possible text painting
    if (progressBar.isStringPainted())
      paintString(g, b.left, b.top, barRectWidth, barRectHeight, amountFull, b);       
  }
  
}
