package com.ixdaria.obc;

/*
 * The range of a bracket, including left and right.
 */
class BracketRange
{
    
    private int start = 0;
    private int end = 0;
    
    public BracketRange(int start, int end)
    {
        this.start = start;
        this.end = end;
    }
    
    static int getStart(BracketRange br)
    {
        return br.start;
    }
    
    static int getEnd(BracketRange br)
    {
        return br.end;
    }
}
