package com.ixdaria.afc.microsoft;

public class MSVMExpt
    extends Exception
{
    public MSVMExpt()
    {
        super("Unspecified Exchange exception");
    }
    
    public MSVMExpt(String s)
    {
        super(s);
    }

    /**
     * The cause's message is added to the text, but the cause itself is not chained. A null t
     * throws NullPointerException.
     */
    public MSVMExpt(String s, Throwable t)
    {
        super(s + " " + t.getMessage());
    }
}
