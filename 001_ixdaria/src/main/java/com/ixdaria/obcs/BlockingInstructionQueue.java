package com.ixdaria.obcs;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * An unbounded first-in first-out instruction queue; take waits for an instruction.
 */
public class BlockingInstructionQueue implements InstructionQueue
{
    private final LinkedBlockingQueue queue = new LinkedBlockingQueue();

    public boolean isEmpty()
    {
        return queue.isEmpty();
    }

    public Object take() throws InterruptedException
    {
        return queue.take();
    }

    public void put(Object instruction) throws InterruptedException
    {
        queue.put(instruction);
    }
}
