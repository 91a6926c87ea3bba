package com.ixdaria.afc.event;

/**
 * 
 * This class which is used for outputting simple message to users.
 * 
 */
public class SimpleMessage extends Message {

  /**
   * Constructs a SimpleMessage with a detail message.
   * 
   * @param pattern Detailed message
   * @param code Code
   */
  public SimpleMessage(String pattern, String code) {
    // Has no arguments and an empty detail.
    super(pattern, new Object[0], code, "");
  }

  /**
   * Return true if obj instanceof SimpleMessage and text equals. 
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof SimpleMessage) {
      // Compares raw patterns, so only another SimpleMessage can be equal.
      return pattern.equals(((SimpleMessage)obj).pattern);
    }
    return false;
  }

}
