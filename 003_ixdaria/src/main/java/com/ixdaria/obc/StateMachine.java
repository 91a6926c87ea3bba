package com.ixdaria.obc;

/**
 * Runs states from the initial one, following the transition each returns, until a state
 * returns null or a transition leads to no state.
 */
public class StateMachine
{
    private State initialState;

    protected void setInitialState(State state)
    {
        initialState = state;
    }

    public void run()
    {
        State state = initialState;
        while(state != null)
        {
            Transition next = state.execute();
            state = (next == null) ? null : next.getSource().getTarget(next);
        }
    }
}
