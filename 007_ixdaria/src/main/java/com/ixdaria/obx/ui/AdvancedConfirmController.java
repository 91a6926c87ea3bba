package com.ixdaria.obx.ui;

public interface AdvancedConfirmController
{
    enum OPTION
    {
        CONTINUE, ABORT, RETRY, OK, USER_CANCEL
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
}
