package com.ixdaria.obc.core.bset.rpc;

/**
 * Process-wide singleton holding up to 1024 transfer samples ordered by start time. getRate
 * estimates bytes per second from the samples that started within the last 1110 ms.
 */
public class TransferRateMonitor
{
    private static final Object instanceLock = new Object();

    private static TransferRateMonitor instance;

    /**
     * Lazy creation under a lock so concurrent first callers share one instance.
     */
    public static TransferRateMonitor getInstance()
    {
        synchronized( instanceLock)
        {
            if( instance == null)
            {
                instance = new TransferRateMonitor();
            }
            return instance;
        }
    }

    private TransferRateMonitor()
    {
        super();
    }

    private final Object sampleLock = new Object();

    private long bytesSamples[] = new long[1024];

    private long startTimeSamples[] = new long[1024];

    private long endTimeSamples[] = new long[1024];

    private int sampleCount = 0;

    /**
     * Records a transfer of the given number of bytes between the given start and end times.
     */
    public void recordTransfer( long bytes, long l1stByteTime, long lLastByteTime)
    {
        // A negative start is accepted only with a negative end. A mix of negative and
        // non-negative times clears every sample. An end at or before the start becomes start + 1,
        // e.g. 1000/1000 becomes 1000/1001, so no sample has zero length.
        try
        {
            if( l1stByteTime < 0)
            {
                // Inconsistent times, empty the samples
                if( lLastByteTime >= 0)
                {
                    sampleCount = 0;
                    return;
                }
                // Assume a one-ms timeframe only.
                if( lLastByteTime <= l1stByteTime)
                    lLastByteTime = l1stByteTime + 1;
                synchronized( sampleLock)
                {
                    addSample( bytes, l1stByteTime, lLastByteTime);
                }
                return;
            }

            // Inconsistent times, empty the samples
            if( lLastByteTime < 0)
            {
                sampleCount = 0;
                return;
            }

            // Assume a one-ms timeframe only.
            if( lLastByteTime <= l1stByteTime)
                lLastByteTime = l1stByteTime + 1;
            synchronized( sampleLock)
            {
                addSample( bytes, l1stByteTime, lLastByteTime);
            }
        }
        catch( Exception e)
        {
            // Do nothing
        }
    }

    private void addSample( long bytes, long lStartTime, long lEndTime)
    {
        // Pruning starts only past 10 samples. With 40 samples, index = 40 >> 2 = 10. If that
        // sample started more than 2100 ms before the new end, samples 0..10 (11 of them) are
        // dropped, leaving 29.
        if( sampleCount > 10)
        {
            // If the sample at the first quarter is older than 2.1 seconds, discard it and all older ones.
            int index = sampleCount >> 2;
            if( lEndTime - startTimeSamples[index] > 2100)
            {
                index++;
                sampleCount -= index;
                System.arraycopy( bytesSamples, index, bytesSamples, 0, sampleCount);
                System.arraycopy( startTimeSamples, index, startTimeSamples, 0, sampleCount);
                System.arraycopy( endTimeSamples, index, endTimeSamples, 0, sampleCount);
            }

            // Clean up old samples as needed.
            if( sampleCount == bytesSamples.length)
            {
                // Must discard at least one old sample to accommodate the new one.
                sampleCount--;
                // At the full 1024 the oldest sample is dropped so the new one fits.
                System.arraycopy( bytesSamples, 1, bytesSamples, 0, sampleCount);
                System.arraycopy( startTimeSamples, 1, startTimeSamples, 0, sampleCount);
                System.arraycopy( endTimeSamples, 1, endTimeSamples, 0, sampleCount);
            }
        }

        // Find index for storage placement to maintain samples in order of lStartTime.
        int index = sampleCount - 1;
        if( index < 0)
            index = 0;

        // An empty list stores at slot 0. A start no earlier than the last stored one is appended.
        // Otherwise the sample is inserted to keep start times ascending.
        if( sampleCount == 0)
        {
            bytesSamples[0] = bytes;
            startTimeSamples[0] = lStartTime;
            endTimeSamples[0] = lEndTime;
        }
        else if( startTimeSamples[index] <= lStartTime)
        {
            // The common case
            bytesSamples[sampleCount] = bytes;
            startTimeSamples[sampleCount] = lStartTime;
            endTimeSamples[sampleCount] = lEndTime;
        }
        else
        {
            // Search backwards for the place of the new sample.
            for( ; --index >= 0 && startTimeSamples[index] >= lStartTime;);
            index++;

            // Insert new item into computed index.
            int moveCount = sampleCount - index;
            // The samples from the insert point onward shift one slot right to make room.
            System.arraycopy( bytesSamples, index, bytesSamples, index + 1, moveCount);
            System.arraycopy( startTimeSamples, index, startTimeSamples, index + 1, moveCount);
            System.arraycopy( endTimeSamples, index, endTimeSamples, index + 1, moveCount);
            bytesSamples[index] = bytes;
            startTimeSamples[index] = lStartTime;
            endTimeSamples[index] = lEndTime;
        }

        sampleCount++;
    }

    /**
     * Rate is bytes from recent samples divided by the time from the first counted sample's start
     * to now, giving 0 with no samples. For example, 300,000 bytes with the first start 1000 ms
     * ago gives 300,000 * 1000 / 1000 = 300,000 bytes/s.
     */
    public long getRate()
    {
        long lNow = System.currentTimeMillis();
        long lTotalBytes = 0;
        int index = 0;

        synchronized( sampleLock)
        {
            if( sampleCount == 0)
            {
                // No samples so far
                return 0;
            }

            // With 10 or more samples, phase 1 steps back using the average spacing instead of
            // scanning every sample. For example, 500 ms over the last 5 samples is 100 ms each,
            // so 1110 / 100 = 11 samples back.
            if( sampleCount >= 10)
            {
                // Phase 1: Fast-forward to 1 sec ago, estimating based on average starts

                index = sampleCount - 3; // Reasonable starting point must be in range.

                while( true)
                {
                    if ( stopped )
                        break;
                    
                    long elapsedTime = lNow - startTimeSamples[index];
                    if( elapsedTime > 1110)
                        break;
                    long averageTime = elapsedTime / ( sampleCount - index);
                    // An average of 0 ms gives no usable step, so counting restarts from the
                    // oldest sample.
                    if( averageTime <= 0)
                    {
                        index = 0;
                        break;
                    }

                    int counts = ( int) ( 1110 / averageTime);
                    int newIndex = sampleCount - counts;
                    if( index > newIndex)
                        index = newIndex; // Some samples at recent past are missing.
                    else
                        --index; // Bump towards old samples to exceed the 1-sec range target.

                    if( index < 0)
                    {
                        index = 0; // Backtrack all old samples
                        break;
                    }
                } // while ( true )
            }

            // Skip the samples that started 1110 ms or more ago
            while( index < sampleCount && !stopped && lNow - startTimeSamples[index] >= 1110)
                index++;

            long lStartTime = index < sampleCount ? startTimeSamples[index] : lNow;

            // Add up all transfer from index to the end of sampleCount
            for( int k = index; k < sampleCount; k++)
            {
                if ( stopped )
                	break;
                
            	lTotalBytes += bytesSamples[k];
            }
            
            long lTotalTime = lNow - lStartTime;
            
            // Prevent division by zero.
            if ( lTotalTime <= 0 ) lTotalTime = 1;
            
            // Bytes times 1000 divided by milliseconds gives bytes per second.
            long result = ( lTotalBytes * 1000 ) / lTotalTime;

        	return result;            
        } // synchronized( sampleLock)
    } // getRate( )

    /**
     * Static, so stop() cuts short the loops of the shared instance for every caller. Nothing
     * shown resets it.
     */
    private static boolean stopped = false;
    
    /**
	 * Makes running and later rate calculations end early.
	 */
	public static void stop()
	{
		stopped = true;
	}

}
