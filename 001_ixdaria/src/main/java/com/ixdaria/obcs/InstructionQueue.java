package com.ixdaria.obcs;

/**
 * Queue of the backup instructions between a two-stage scheduler and its spool and upload
 * controllers.
 */
public interface InstructionQueue
{
    boolean isEmpty();

    Object take() throws InterruptedException;

    void put(Object instruction) throws InterruptedException;
}
