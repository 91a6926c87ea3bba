package com.ixdaria.afc.ui;

import java.awt.Insets;

import com.ixdaria.afc.util.SleepTimer;

/**
 * Each frame recomputes the block from the bar's current size, repaints, sleeps 20 ms and advances
 * the position by 3 pixels.
 */
class AnimationThread
extends Thread
{
    // ================================================
    // FINAL INSTANCE DATA
    // ================================================
    /**
     * The {@link JAnimatedProgressBar} being animated.
     */
    final JAnimatedProgressBar bar;
    
    // ================================================
    // NON-FINAL INSTANCE DATA
    // ================================================
    /**
     * Timer used to pause between animation frames.
     */
    SleepTimer pacer = new SleepTimer();
    
    /**
     * Set when the animation loop should end.
     */
    volatile boolean stopRequested = false;
    
    /**
     * Insets of the progress bar.
     */
    Insets insets = null;
    
    /**
     * Width of the bar's content area.
     */
    int contentWidth = 0;
    
    /**
     * Height of the bar's content area.
     */
    int contentHeight = 0;
    
    /**
     * Horizontal offset of the moving block within the content area.
     */
    int barOffset = 0;
    
    // ================================================
    // CONSTRUCTOR
    // ================================================
    /**
     * Creates the animation thread.
     * 
     * @param bar {@link JAnimatedProgressBar}
     */
    AnimationThread(
            final JAnimatedProgressBar bar
            )
    {
        super();
        this.bar = bar;
    }
    
    // ================================================
    // METHODS
    // ================================================
    @Override
    public void run()
    {
        // Every run starts the block at the left edge.
        this.bar.animationPosition = 0;
        while (!this.stopRequested) {
            this.insets = this.bar.getInsets();
            if (this.insets != null) {
                this.contentWidth = this.bar.getSize().width - this.insets.left - this.insets.right;
                this.contentHeight = this.bar.getSize().height - this.insets.top - this.insets.bottom;
                // The block is one sixth of the content width: 120 gives 20. Widths under 6 give
                // 0, and the block geometry is then left unchanged.
                this.bar.barWidth = this.contentWidth / 6;
                if (this.bar.barWidth > 0) {
                    this.barOffset = this.bar.animationPosition;
                    // bounce back once the block reaches the right edge
                    if (this.barOffset > this.contentWidth - this.bar.barWidth) {
                        this.barOffset = 2 * (this.contentWidth - this.bar.barWidth) - this.barOffset;
                        if (this.barOffset <= 0) {
                            this.barOffset = 0;
                            this.bar.animationPosition = 0;
                        }
                    }
                    this.bar.barX = this.insets.left + this.barOffset; // x
                    this.bar.barY = this.insets.top;                   // y
                    this.bar.barHeight = this.contentHeight;           // Height
                }
            }
            else {
                // Without insets, no block width is kept.
                this.bar.barWidth = 0;
            }
            this.bar.repaint();
            // requestStop cancels this pause so the loop can end without waiting the full 20 ms.
            this.pacer.sleep(20L);
            
            this.bar.animationPosition += 3;
        }
    }
    
    /**
     * Sets the flag first, then cuts the sleep short. The current frame still finishes before the
     * loop exits.
     */
    public void requestStop()
    {
        this.stopRequested = true;
        this.pacer.cancel();
    }
}
