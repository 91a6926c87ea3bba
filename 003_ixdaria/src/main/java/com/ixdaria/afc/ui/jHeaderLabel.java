package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JLabel;

import com.ixdaria.afc.util.ColorUtil;

/** A jHeaderLabel is a non-opaque JLabel that paints a header style background:
  * a flat top colour with a gradient over its bottom half.
  */
public class jHeaderLabel extends JLabel
{
  // =======================================================================================
  // properties
  // =======================================================================================
  protected Color topBgColor = ColorUtil.parseColor("E7E7E7");
  /**
   * These field values are overwritten by applyColors during construction, so the values in
   * applyColors are the ones painted.
   */
  protected Color bottomUpperBgColor = ColorUtil.parseColor("DCDCDC");
  protected Color bottomLowerBgColor = ColorUtil.parseColor("EEEEEE");
  
  /**
   * -1 keeps the height JLabel computes. Any other value, including 0 or a negative number,
   * replaces the preferred height.
   */
  protected int preferredHeight = -1;

  // =======================================================================================
  // constructor
  // =======================================================================================

  /** Instantiate a new jHeaderLabel with the specific text, image and horizontal alignment.
    * @param text String - The text to be put in this jHeaderLabel component. 
    * <BR><B>Note:</B> null is acceptable. It just means don't put text in this component.
    * @param icon Icon - The image to be put in this jHeaderLabel component.
    * <BR><B>Note:</B> null is acceptable. It just means don't put image in this component.
    * @param horizontalAlignment int - The horizontal alignment of the text and image, it
    * can be one of the SwingContants values like SwingConstants.TRAILING, SwingConstants.LEADING,
    * SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.CENTER.
    */
  public jHeaderLabel(String text, Icon icon,
    int horizontalAlignment)
  {
    // Every constructor calls initialize right after super, so each label starts non-opaque with
    // the header colours.
    super(text,icon,horizontalAlignment);
    
    initialize();
  }

  /** Instantiate a new jHeaderLabel with the specific text and horizontal alignment.
    * @param text String - The text to be put in this jHeaderLabel component. 
    * <BR><B>Note:</B> null is acceptable. It just means don't put text in this component.
    * @param horizontalAlignment int - The horizontal alignment of the text and image, it
    * can be one of the SwingContants values like SwingConstants.TRAILING, SwingConstants.LEADING,
    * SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.CENTER.
    */
  public jHeaderLabel(String text, int horizontalAlignment)
  {
    super(text,horizontalAlignment);
    
    initialize();
	}

  /** Instantiate a new jHeaderLabel with the specific text according to the default
    * horizontal alignment value.
    * @param text String - The text to be put in this jHeaderLabel component. 
    * <BR><B>Note:</B> null is acceptable. It just means don't put text in this component.
    */
  public jHeaderLabel(String text)
  {
    super(text);
    
    initialize();
	}

  /** Instantiate a new jHeaderLabel with the specific image and horizontal alignment.
    * @param icon Icon - The image to be put in this jHeaderLabel component.
    * <BR><B>Note:</B> null is acceptable. It just means don't put image in this component.
    * @param horizontalAlignment int - The horizontal alignment of the text and image, it
    * can be one of the SwingContants values like SwingConstants.TRAILING, SwingConstants.LEADING,
    * SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.CENTER.
    */
  public jHeaderLabel(Icon icon, int horizontalAlignment)
  {
    super(icon,horizontalAlignment);
    
    initialize();
	}

  /** Instantiate a new jHeaderLabel with the specific image according to the default
    * horizontal alignment value.
    * @param icon Icon - The image to be put in this jHeaderLabel component.
    * <BR><B>Note:</B> null is acceptable. It just means don't put image in this component.
    */
  public jHeaderLabel(Icon icon)
  {
    super(icon);
    
    initialize();
	}

  /** Instantiate a new jHeaderLabel with no text and no image.
    */
  public jHeaderLabel()
  {
    super();
    
    initialize();
	}
    
  // =======================================================================================
  // private methods
  // =======================================================================================
  
  /** Common initialization, called once by each constructor.
    */
  private void initialize()
  {
    // A failure here is only printed. Construction still completes, and any colour not yet set
    // keeps its field initialiser value.
    try
    {
      // Without this, the label UI would fill the bounds with the plain background colour,
      // painting over the header background that paintComponent draws first.
      setOpaque(false);                   // make this header label non-opaque
      applyColors();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }  
	}

  /**
   * Runs after the field initialisers, so changing a default colour only at its declaration has no
   * visible effect.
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
   
  /** The overridden method from the base class, the purpose of this overridden method is to 
    * have this UI component a chance to customize this preferred size value.
    */
	public Dimension getPreferredSize()
	{
    Dimension dim = super.getPreferredSize(); // get original preferred size

    // Only the height is overridden. The width always comes from the label's own text and icon.
    if (preferredHeight != -1)                // customize by using predetermined preferred height
      dim.height = preferredHeight;           

    return dim;
	}
  
  /**
   * Only stores the value and does not revalidate, so the new height shows at the next layout
   * pass. Pass -1 to go back to the label's own height.
   */
  public void setPreferredHeight(int height)
  {
    this.preferredHeight = height;
  }  

  /** Overridden method of JComponent for adding/updating how this component should display.
    */
  protected void paintComponent(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g;  // get the Graphics2D instance

    int w = getWidth();       // get width
    int h = getHeight();      // get height
    // Integer division: for h = 25, halfH = 12. Rows 0-11 stay flat and rows 12-24 get the
    // gradient.
    int halfH = h / 2;        // compute half height
  
    g2.setColor(topBgColor);  // set top background color
    // The whole area is filled first, so the top half keeps this colour and the gradient later
    // overwrites only the bottom.
    g2.fillRect(0, 0, w, h);  // fill background with top background color

    // Heights of 0 or 1 give halfH = 0, so only the flat fill is drawn.
    if (halfH > 0)            // half height is > 0, will need a gradient background
    {
      // create gradient paint object
      GradientPaint gp = new GradientPaint(0, halfH, bottomUpperBgColor, 0, h-1, bottomLowerBgColor, false);
                
      // The gradient runs from row halfH to the last row, h-1. It is acyclic, so any pixel outside
      // that span takes the nearest end colour.
      g2.setPaint(gp);                // set the gradient paint object for display
      g2.fillRect(0, halfH, w, h-halfH);  // fill bottom half with gradient colour painting
    }

    // Called last so the text and icon are drawn on top of the background. Because the label is
    // non-opaque, the base class does not clear it.
    super.paintComponent(g);        // invoke base class' paint
  }
}
