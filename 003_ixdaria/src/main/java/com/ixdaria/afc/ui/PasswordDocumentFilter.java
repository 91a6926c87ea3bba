package com.ixdaria.afc.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that passes inserted text through the password field
 * and notifies it of every document change.
 */
class PasswordDocumentFilter
        extends DocumentFilter
{
    // ================================================
    // private instance data
    // ================================================
    /**
     * The JIxdariaPasswordField2 that this DocumentFilter will used on.
     */
    private final JIxdariaPasswordField2 passwordField2;
    
    // ================================================
    // constructor
    // ================================================
    /**
     * Constructor of this class.
     * 
     * @param passwordField2 This passed parameter is the password field 
     * that this DocumentFilter will used on.
     */
    PasswordDocumentFilter(
            final JIxdariaPasswordField2 passwordField2
    )
    {
        super();
        
        this.passwordField2 = passwordField2;
    }
    
    // ================================================
    // public instance method
    // ================================================
    
    /**
     * To perform an action when text is removed from the document.
     * 
     * @param fb DocumentFilter.FilterBypass object.
     * @param offset offset
     * @param length length
     * @throws BadLocationException This is method throws BadLocationException when 
     * deleting at an invalid location.
     */
    @Override
    public void remove(
            final DocumentFilter.FilterBypass fb,
            final int offset,
            final int length
    )
            throws BadLocationException
    {
        // The removal is applied before the field is told, so onTextRemoved sees the shortened
        // document. If the removal throws BadLocationException, no notification is sent.
        super.remove(fb,
                     offset,
                     length);
        passwordField2.onTextRemoved(offset,
                                     length);
    }
    
    /**
     * To perform an action when a string is inserted.
     * 
     * @param fb DocumentFilter.FilterBypass object.
     * @param offset offset
     * @param string string insert by user.
     * @param attr attribute
     * @throws BadLocationException This is method throws BadLocationException when 
     * input this string at an invalid location.
     */
    @Override
    public void insertString(
            final DocumentFilter.FilterBypass fb,
            final int offset,
            final String string,
            final AttributeSet attr
    ) 
            throws 
            BadLocationException
    {
        // The document receives the filtered text, but onTextInserted gets the original string.
        // Its length can differ from what was actually inserted.
        super.insertString(fb,
                           offset,
                           passwordField2.filterText(string),
                           attr);
        passwordField2.onTextInserted(offset,
                                      string);
    }
    
    /**
     * To perform an action when text is replaced or pasted
     * into the document.
     * 
     * @param fb DocumentFilter.FilterBypass object.
     * @param offset offset
     * @param length length of the text being replaced
     * @param replacement string entered.
     * @param attr attribute
     * @throws BadLocationException This is method throws BadLocationException when pasting
     * on a invalid document location.
     */
    @Override
    public void replace(
            final DocumentFilter.FilterBypass fb,
            final int offset,
            final int length,
            final String replacement,
            final AttributeSet attr
    )
            throws
            BadLocationException
    {
        // length characters at offset are replaced by the filtered text. onTextReplaced still gets
        // the raw replacement and runs only if the replace succeeds.
        super.replace(fb,
                      offset,
                      length,
                      passwordField2.filterText(replacement),
                      attr);
        passwordField2.onTextReplaced(offset,
                                      length,
                                      replacement);
    }
}
