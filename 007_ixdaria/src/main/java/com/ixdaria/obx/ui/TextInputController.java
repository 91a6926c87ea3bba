/*
 * Declares a text input view that shows a message or error and hides.
 */
package com.ixdaria.obx.ui;

public interface TextInputController
{
    public void showMessage(String msg);
    public void showError(String err);
    public void hide();
}
