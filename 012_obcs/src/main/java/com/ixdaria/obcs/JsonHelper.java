package com.ixdaria.obcs;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON replies to objects; unknown fields are ignored.
 */
public class JsonHelper
{
  private static ObjectMapper mapper()
  {
    return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  public static Object fromJson(String json, Class type) throws IOException
  {
    return mapper().readValue(json, type);
  }

  /**
   * A collection (e.g. List) of elements of the given type.
   */
  public static Object fromJson(String json, Class collectionType, Class elementType) throws IOException
  {
    ObjectMapper m = mapper();
    return m.readValue(json, m.getTypeFactory().constructCollectionType(collectionType, elementType));
  }
}
