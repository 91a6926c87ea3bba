package com.ixdaria.afc.event;

import java.text.MessageFormat;

/**
 * 
 * This class defines messages and parameters used for outputting
 * internationalized messages.
 * 
 */
public class Message {
  /** arguments are parameters required by <code>MessageFormat</code> to involve in formatting */
  Object[] arguments;
  /** patterns are patterns used to formatting a message for a specific locale. */
  String pattern;
  /** code of the message */
  String code;
  /** detail is extra data will attach to message */
  String detail;

  public Message(String pattern, Object[] arguments) {
    this(pattern, arguments, "", "");
  }

  /**
   * Values are stored as given, with no null checks.
   */
  public Message(String pattern, Object[] arguments, String code, String detail) {
    this.pattern = pattern;
    this.arguments = arguments;
    this.code = code;
    this.detail = detail;
  }

  /**
   * Returns the arguments among the pattern
   * 
   * @return arguments
   */
  public Object[] getArguments() {
    return arguments;
  }

  /**
   * Returns the pattern
   * 
   * @return pattern
   */
  public String getPattern() {
    return pattern;
  }

  @Override
  public String toString() {
    // Returns the raw pattern; arguments are not substituted.
    return pattern;
  }

  /**
   * Return true if obj instanceof Message and text equals. 
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Message) {
      // Compares formatted text, so "{0}" with argument "a" equals "a" with no arguments. Code and
      // detail are ignored. A null or malformed pattern throws.
      return MessageFormat.format(pattern, arguments).equals(MessageFormat.format(((Message)obj).pattern, ((Message)obj).arguments));
    }
    return false;
  }

  /**
   * Returns the hash of the formatted text, consistent with equals.
   */
  @Override
  public int hashCode() {
    return MessageFormat.format(pattern, arguments).hashCode();
  }

}
