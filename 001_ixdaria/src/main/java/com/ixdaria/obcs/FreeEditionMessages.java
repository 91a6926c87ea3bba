/*
 * Looks up messages in a bundle, and in the free edition first tries the key with FREE_ in front,
 * so the free edition can override any message. A prefixed lookup that returns the prefixed key
 * itself is treated as a miss, and the plain key is then used.
 */
package com.ixdaria.obcs;

public class FreeEditionMessages extends MessageBundle {
  public FreeEditionMessages(String resource) {
    super(resource);
  }

  private static String prefixKey(String key) {
    return new StringBuffer().append("FREE_").append(key).toString();
  }

  private static boolean isFreeEdition() {
    return ProductEdition.isFree();
  }

  public String getMessage(String key) {
    if (isFreeEdition()) {
      String freeKey = prefixKey(key);
      String msg = super.getMessage(freeKey);
      // Example: for key TITLE, a result of exactly FREE_TITLE counts as a miss, so TITLE is
      // looked up instead; any other text is returned.
      if (!freeKey.equals(msg)) {
        return msg;
      }
    }

    return super.getMessage(key);
  }

  public String getMessage(String key, Object[] params) {
    if (isFreeEdition()) {
      String freeKey = prefixKey(key);
      String msg = super.getMessage(freeKey, params);
      if (!freeKey.equals(msg)) {
        return msg;
      }
    }
    return super.getMessage(key, params);
  }

  public String getMessage(String key, Object param) {
    if (isFreeEdition()) {
      String freeKey = prefixKey(key);
      String msg = super.getMessage(freeKey, param);
      if (!freeKey.equals(msg)) {
        return msg;
      }
    }
    return super.getMessage(key, param);
  }
}
