package com.ixdaria.afc.event;

public class MessageException extends Message {
  private Throwable cause;

  /**
   * Constructs an MessageException with a detail message.
   * 
   * @param pattern Detailed message
   * @param code Code
   */
  public MessageException(String pattern, String code) {
    super(pattern, new Object[0], code, "");
  }

  /**
   * Constructs an MessageException with the specified detailed Throwable.
   * 
   * @param cause The cause
   * @param code Code
   */
  public MessageException(Throwable cause, String code) {
    // A cause with no message gives an empty pattern, so toString and equals never see null.
    super(cause.getMessage()==null ? "" : cause.getMessage(), new Object[0], code, "");
    this.cause = cause;
  }
  
  /**
   * Return true if obj instanceof MessageException and text equals. 
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof MessageException) {
      // Only the raw pattern is compared; code, detail and cause are ignored.
      return pattern.equals(((MessageException)obj).pattern);
    }
    return false;
  }

}
