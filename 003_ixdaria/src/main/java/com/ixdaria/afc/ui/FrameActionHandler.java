/*
 * Forwards each call to onSecond from the EventAdapter base class to the frame's handleEvent and
 * does nothing else.
 */
package com.ixdaria.afc.ui;

import com.ixdaria.obc.EventAdapter;

class FrameActionHandler
extends EventAdapter
{
    private final JDefaultFrame frame;
    
    FrameActionHandler(JDefaultFrame frame)
    {
        super();
        
        this.frame = frame;
    }
    
    public void onSecond()
    {
        frame.handleEvent();
    }
}
