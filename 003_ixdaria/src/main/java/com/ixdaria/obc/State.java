package com.ixdaria.obc;

import java.util.HashMap;

/**
 * One state of a StateMachine: execute() does the state's work and returns one of its own
 * transitions; addTransition says which state each transition leads to (null ends the machine).
 */
public abstract class State
{
    private HashMap targets = new HashMap();

    public abstract Transition execute();

    public void addTransition(Transition transition, State target)
    {
        targets.put(transition, target);
    }

    State getTarget(Transition transition)
    {
        return (State)targets.get(transition);
    }
}
