package com.ixdaria.afc.jcom;

import com.ixdaria.obc.Platform;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

/**
 * A composite that encapsulates an ActiveX control and manages
 * the lifecycle (start/stop) of it.
 *
 */
abstract class JComAxControl extends Canvas implements IDisposable {

	/** Placeholder message displayed if Axtive-X is not supported
	 * on the current platform */
	private static final String NOT_SUPPORTED_MSG = "[JComAxControl] '" + Platform.osName + " (" + Platform.osVersion + ") not Supported";

	/** Handle to ActiveX object. When handle is 0, object is not
	 * available - started or attached */
	protected long handle = 0;
	
	/**
	 * Shared by all controls. Counts started controls that rely on comImpl.
	 */
	private static int refCount = 0;
	/**
	 * Created and cleared on the event dispatch thread.
	 */
	static IJCom comImpl = null;
	
    private Font font;

	/**
	 * @return true if this control is supported on the current OS/JVM
	 * combination.
	 */
	public abstract boolean isSupported();
	
	/**
	 * Attaches/renders the activex object for rendering.
	 * Subclasses need to implement this.
     *
	 * @return Handle to the attached/created activex object
	 */
	protected abstract long createControl();
	
	/**
	 * Detaches/destroys the activex object for rendering.
	 * Subclasses need to implement this.
     * 
	 * @param handle Handle to the activex object.
	 */
	protected abstract void destroyControl(long handle);
	
	/**
	 * Resizes the activex object according to the new size of the parent
     * window.
     * Subclasses need to implement this.
     * 
	 */
	protected abstract void resizeControl(long handle, int x, int y, int w, int h);
	
	/**
	 * Constructs the active control to paint within
	 * the composite
	 */
	public JComAxControl() {
		
		addComponentListener(createComponentListener());
        
        font = new Font("Dialog",Font.BOLD,12);
        setFont(font);
        
        setBackground(Color.black);
	}

    @Override
    public void paint(Graphics g) {
        super.paint(g);
		
        // Do our own painting on top of the above
        // if the control is not supported or not started
        if (isSupported() && isStartedOK()) {
            return;
        }
        Graphics2D g2d = (Graphics2D)g;
        
        // Turn on text anti-aliasing.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        int width = getWidth();
        int height = getHeight();
        
        FontRenderContext frc = g2d.getFontRenderContext();

        // Get the bounds of the string so that the string is centered
        // when it is drawn.
        String text = getNotSupportedMsg();
        LineMetrics lm = font.getLineMetrics(text, frc);
        Rectangle2D bounds = font.getStringBounds(text, frc);
        float fontWidth = (float)bounds.getWidth();
        float ascent = lm.getAscent();
        float descent = lm.getDescent();
        // Centres the text horizontally: a width of 400 and text width of 200 give x = 100.
        float w = (width - fontWidth) / 2.0f;
        // Baseline for vertical centring: height 100, ascent 12 and descent 3 give (100 + 12) / 2
        // - 3 = 53.
        float h = (height + ascent) / 2 - descent;
        g2d.setPaint(Color.yellow);
        g2d.drawString(text, w, h);
	}
	
    public String getNotSupportedMsg() {
        return NOT_SUPPORTED_MSG;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        
		// When unsupported, no COM reference is taken, handle stays 0 and the placeholder is
		// painted.
		if (!isSupported()) { 
			return;
		}
		// On the event thread a missing comImpl is created here; elsewhere it is created later
		// by a queued event-thread task.
		acquireCom();
        // Create and start the ActiveX control to this object
        handle = createControl();
        // A failed start returns its reference at once. dispose skips inactive controls, so the
        // reference is never released twice.
        if (!isActive()) {
        	releaseCom();
        }
    }
    
    /**
     * @return true if the active x control was stared ok; false otherwise
     */
	public boolean isStartedOK() {
		return isActive();
	}
	
	/**
	 * @return true if currently active on system
	 */
	public boolean isActive() {
		// Only positive handles count as active; 0 and negative values mean not started.
		return handle > 0;
	}
	
	/**
	 * Destroys the native Active-X control
	 */
    @Override
    public void removeNotify() {
        // The native control is destroyed before the peer is removed by super.removeNotify.
        dispose();
		super.removeNotify();
	}

	public void dispose() {
		// handle is reset to 0 after the first call, so repeated calls return here and releaseCom
		// runs once per start.
		if (!isSupported() || !isActive()) { 
			return;
		}
		
		destroyControl(handle);
		handle = 0;
		releaseCom();
	}
	
	/**
	 * Ensures control gets destroyed.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			// Can run on the finalizer thread rather than the event thread.
			dispose();
		}
		finally {
			super.finalize();
		}
	}
	
	/**
	 * Provides a special component listener designed for
	 * the active-x object.
	 * @return the component listener dealing with active-x objects
	 */
	protected ComponentListener createComponentListener() {
		return new JComAxControl$ComponentHandler(this);
	}

	private static synchronized void acquireCom() {
		// Counted even when comImpl already exists, so every start is matched by one release.
		++refCount;
		if (comImpl != null) {
			return;
		}
		if (SwingUtilities.isEventDispatchThread()) {
			comImpl = new IJCom$Impl();
			return;
		}
		
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (JComAxControl.class) {
					// Checked again because an earlier queued task may already have created it.
					if (comImpl == null && refCount > 0) {
						comImpl = new IJCom$Impl();
					}
				}
			}
        });
	}

	private static synchronized void releaseCom() {
		--refCount;
		// While comImpl is still null, the queued creation task sees the count and skips creation.
		if (refCount > 0 || comImpl == null) {
			return;
		}
		
		// COM state is per thread, so uninitialize runs on the event thread, where the instance
		// was created.
		if (SwingUtilities.isEventDispatchThread()) {
			comImpl.uninitialize();
			comImpl = null;
		}
		else {
            SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					synchronized (JComAxControl.class) {
						if (refCount == 0 && comImpl != null) {
							comImpl.uninitialize();
							comImpl = null;
						}
					}
				}
            });
		}
	}
}
