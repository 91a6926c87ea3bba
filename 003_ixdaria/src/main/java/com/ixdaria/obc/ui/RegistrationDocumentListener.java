package com.ixdaria.obc.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RegistrationDocumentListener implements DocumentListener
{
  private final JRegistrationWizard wizard;

  RegistrationDocumentListener(JRegistrationWizard wizard)
  {
    this.wizard = wizard;
  }

  /**
   * Gives notification that there was an insert into the document. The range given by the DocumentEvent bounds the
   * freshly inserted region.
   *
   * @param e the document event
   */
  public void insertUpdate(DocumentEvent e)
  {
    // Any edit re-evaluates the form, so the wizard reacts to each keystroke.
    JRegistrationWizard.onFormChanged(wizard);
  }

  /**
   * Gives notification that a portion of the document has been removed. The range is given in terms of what the view
   * last saw (that is, before updating sticky positions).
   *
   * @param e the document event
   */
  public void removeUpdate(DocumentEvent e)
  {
    // Deletions go through the same check as insertions.
    JRegistrationWizard.onFormChanged(wizard);
  }

  /**
   * Gives notification that an attribute or set of attributes changed.
   *
   * @param e the document event
   */
  public void changedUpdate(DocumentEvent e)
  {
    // Attribute changes also trigger the check, though plain text fields rarely send them.
    JRegistrationWizard.onFormChanged(wizard);
  }
} // end of RegistrationDocumentListener class
