/*
 * Holds three independent boolean flags that callers set through the setters or the three-argument
 * constructor; each starts as false when the no-argument constructor is used.
 */
package com.ixdaria.obc;

public class OptionFlags
{
    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    
    /**
     * Delegates to the full constructor so all three flags begin false.
     */
    public OptionFlags()
    {
        this(false, false, false);
    }

    public OptionFlags(boolean firstFlag, boolean secondFlag, boolean thirdFlag)
    {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
    }
    
    public void setFirstFlag(boolean firstFlag)
    {
        this.firstFlag = firstFlag;
    }

    public void setSecondFlag(boolean secondFlag)
    {
        this.secondFlag = secondFlag;
    }

    public void setThirdFlag(boolean thirdFlag)
    {
        this.thirdFlag = thirdFlag;
    }

    public boolean isFirstFlag()
    {
        return firstFlag;
    }

    public boolean isThirdFlag()
    {
        return thirdFlag;
    }

}
