/*
 * Declares a key prompt: submitting a key with its confirmation, a remember flag, and OK or
 * CANCEL.
 */
package com.ixdaria.obx.ui;

public interface EncryptingKeyRequestController
{
    enum OPTION
    {
        OK, CANCEL
    }

    public String getEncryptingKey();
    public void setRemember(boolean val);
    public void submitKey(String key, String confirmKey);
    public OPTION getOption();
}
