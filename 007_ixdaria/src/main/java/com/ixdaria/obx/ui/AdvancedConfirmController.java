package com.ixdaria.obx.ui;

public interface AdvancedConfirmController
{
    enum OPTION
    {
        CONTINUE, ABORT, RETRY, OK, USER_CANCEL,
        YES, NO, YES_TO_ALL, NO_TO_ALL, UNKNOWN
    }

    /**
     * Which answers a question offers, as a mask of bits (1 << OPTION.ordinal()).
     */
    enum Mode
    {
        DEFAULT(OPTION.YES, OPTION.NO),
        YES_NO_ALL(OPTION.YES, OPTION.NO, OPTION.YES_TO_ALL, OPTION.NO_TO_ALL);

        private final int mask;

        Mode(OPTION... options)
        {
            int m = 0;
            for (OPTION o : options)
                m |= 1 << o.ordinal();
            mask = m;
        }

        public int getMask()
        {
            return mask;
        }
    }

    /**
     * Indexes of the button titles that a question may replace; Count is the number of them.
     */
    enum Customize
    {
        BTN_YES_TTILE, BTN_NO_TTILE, Count
    }

    public void showMessages(int percent, String... msgs);
    public void showStatus(boolean isSuccessful, int percent, String... msgs);
    public void showDetails(int percent, int type, String... details);
    /**
     * options is a plain array so the trailing varargs can still carry any number of detail
     * strings.
     */
    public void showOptions(int percent, int type, String[] options, String... details);

    public OPTION getOption();

    /**
     * Asks a question offering the answers in mask; buttons holds replaced button titles by
     * Customize index, or null entries for the usual ones.
     */
    public void show(int mask, int type, String[] buttons, String... msgs);

    /**
     * The answer to the last question shown, UNKNOWN before one is given.
     */
    public OPTION getSelectedOption();
}
