package com.ixdaria.obc;

/**
 * A way out of a state; the state that owns it maps it to the next state.
 */
public class Transition
{
    private State source;

    public Transition(State source)
    {
        this.source = source;
    }

    public State getSource()
    {
        return source;
    }
}
