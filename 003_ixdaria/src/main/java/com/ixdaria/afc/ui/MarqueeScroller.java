/*
 * Background thread that moves a marquee's text panel one pixel every 25 milliseconds while not
 * paused, in the direction the marquee names, and wraps the text when it leaves the panel. It
 * starts paused and runs only after launch().
 */
package com.ixdaria.afc.ui;

class MarqueeScroller
	extends Thread
{
	private final Marquee marquee;

	boolean stopped = false;

	boolean paused = true;

	com.ixdaria.afc.util.SleepTimer sleeper = new com.ixdaria.afc.util.SleepTimer();

	MarqueeScroller(Marquee marquee)
	{
		super();
		this.marquee = marquee;
	}

	public void run()
	{
		while(!stopped)
		{
			if(!paused)
			{
				// scroll text
				if("scroll-left".equals(marquee.direction))
				{
					marquee.jMarqueeTextPanel.scrollOffset--;

					// Example with panel width 200 and text width 80: the offset falls from 200 to
					// -81, then jumps back to 200, so the text re-enters from the right.
					if(marquee.jMarqueeTextPanel.scrollOffset < -marquee.jMarqueeTextPanel.getTextWidth())
					{
						marquee.jMarqueeTextPanel.scrollOffset = marquee.jMarqueeTextPanel.getWidth();
					}

					marquee.jMarqueeTextPanel.repaint();
				}
				else if("scroll-right".equals(marquee.direction))
				{
					marquee.jMarqueeTextPanel.scrollOffset++;

					if(marquee.jMarqueeTextPanel.scrollOffset > marquee.jMarqueeTextPanel.getWidth())
					{
						marquee.jMarqueeTextPanel.scrollOffset = -marquee.jMarqueeTextPanel.getTextWidth();
					}

					marquee.jMarqueeTextPanel.repaint();
				}
			}

			sleeper.sleep(25L);
		}
	}

	/**
	 * Overridden to do nothing, so a plain start() call does not run the thread; launch() calls
	 * Thread.start() instead.
	 */
	public void start()
	{
		// do nothing; the thread is started by launch()
	}

	public void pause()
	{
		paused = true;
	}

	/**
	 * Pauses scrolling, waits sec seconds through the shared sleeper, then unpauses, even if
	 * scrolling was paused before the call.
	 */
	public void pauseFor(int sec)
	{
		paused = true;
		sleeper.sleep(sec * 1000);
		paused = false;
	}

	public void launch()
	{
		super.start();
	}

	public void terminate()
	{
		stopped = true;
		sleeper.wakeUp();
	}
}
