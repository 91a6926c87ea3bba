package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.Border;

import com.ixdaria.afc.util.ColorUtil;

/**
 * Non-opaque panel that paints a flat top colour with a bottom-half gradient inside its border
 * insets. It prefers a height of 18 unless changed.
 */
public class jHeaderPanel extends JPanel
{
  // =======================================================================================
  // properties
  // =======================================================================================
  protected Color topBgColor = ColorUtil.parseColor("E7E7E7");
  protected Color bottomUpperBgColor = ColorUtil.parseColor("DCDCDC");
  protected Color bottomLowerBgColor = ColorUtil.parseColor("EEEEEE");
  
  /**
   * Unlike jHeaderLabel, any value of 0 or below keeps the panel's own preferred height. Only
   * positive values override it.
   */
  protected int preferredHeight = 18;

  // =======================================================================================
  // constructor
  // =======================================================================================

  public jHeaderPanel(LayoutManager layout, boolean isDoubleBuffered)
  {
    super(layout, isDoubleBuffered);
    
    initialize();
  }

  public jHeaderPanel(LayoutManager layout)
  {
    super(layout);
    
    initialize();
	}

  public jHeaderPanel(boolean isDoubleBuffered)
  {
    super(isDoubleBuffered);
    
    initialize();
	}

  public jHeaderPanel()
  {
    super();
    
    initialize();
	}
    
  // =======================================================================================
  // private methods
  // =======================================================================================
  
  private void initialize()
  {
    // Failures are printed and swallowed, so a panel is always constructed, at worst with its
    // field initialiser colours.
    try
    {
      makeTransparent();
      applyColors();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }  
	}

  private void makeTransparent()
  {
    setOpaque(false);
  }

  /**
   * Runs after the field initialisers, so these are the colours actually painted.
   */
  private void applyColors()
  {
    // set the top/bottom background colours
    topBgColor = ColorUtil.parseColor("E7E7E7");
    bottomUpperBgColor = ColorUtil.parseColor("DCDCDC");
    bottomLowerBgColor = ColorUtil.parseColor("EEEEEE");
	}
  
  // =======================================================================================
  // public methods
  // =======================================================================================
   
	public Dimension getPreferredSize()
	{
    Dimension dim = super.getPreferredSize(); // get original preferred size

    if (preferredHeight > 0)                  // customize by using predetermined preferred height
      dim.height = preferredHeight;           

    return dim;
	}
  
  /**
   * Only stores the value. It takes effect at the next layout pass, and 0 or less restores the
   * computed height.
   */
  public void setPreferredHeight(int height)
  {
    this.preferredHeight = height;
  }  

  protected void paintComponent(Graphics g)   // paint how this component should display
  {
    Graphics2D g2 = (Graphics2D)g;            // get the Graphics2D instance

    int insetX = 0;                           // define top-left inset's x position
    int insetY = 0;                           // define top-left inset's y position
    int w = getWidth();                       // get width
    int h = getHeight();                      // get height
    Border border = getBorder();              // get border of this component

    // With a border, only the area inside the insets is painted. For example, width 100 with left
    // and right insets of 2 gives w = 96 starting at x = 2.
    if ( border != null )                     // border is not null
    {
      Insets borderInsets = border.getBorderInsets(this); // get border insets
      insetX = borderInsets.left;             // set top-left inset's x position
      insetY = borderInsets.top;              // set top-left inset's y position
      w = w - ( borderInsets.left + borderInsets.right );  // recompute component's width with border insets
      h = h - ( borderInsets.top + borderInsets.bottom );  // recompute component's height with border insets
    }

    // Half of the inner height, so the flat/gradient split is centred within the border rather
    // than the full bounds.
    int halfH = h / 2;                        // compute half height

    // translate everything by the border's top-left corner
    g2.translate(insetX, insetY);
    
    g2.setColor(topBgColor);                  // set top background color
    g2.fillRect(0, 0, w, h);                  // fill background with top background color

    if (halfH > 0)                            // half height is > 0, will need a gradient background
    {
      // create gradient paint object
      GradientPaint gp = new GradientPaint(0, halfH, bottomUpperBgColor, 0, h-1, bottomLowerBgColor, false);
            
      g2.setPaint(gp);                        // set the gradient paint object for display
      g2.fillRect(0, halfH, w, h-halfH);      // fill bottom half with gradient colour painting
    }

    // translate everything back
    g2.translate(-insetX, -insetY);
    
    // Because the panel is non-opaque, the base class paints children and the border without
    // clearing the background drawn above.
    super.paintComponent(g);        // invoke base class' paint
  }
}
