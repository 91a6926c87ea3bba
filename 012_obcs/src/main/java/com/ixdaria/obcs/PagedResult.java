/*
 * Holds one page of a listing, copying the given items. A page is complete unless it was trimmed
 * to a size cap or a continuation token remains.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.List;

public class PagedResult {
  private List items;
  private boolean complete;
  private int maxSize;
  private int pageNumber;
  private String path;
  private String nextToken;


  public PagedResult()
  {
    this(1);
  }


  public PagedResult(int pageNumber)
  {
    this(pageNumber, 500);
  }


  public PagedResult(int pageNumber, int maxSize)
  {
    // The cap never drops below 100, so a requested 50 becomes 100.
    this(pageNumber, Math.max(maxSize, 100), new ArrayList());
  }


  public PagedResult(int pageNumber, int maxSize, List items)
  {
    this.pageNumber = pageNumber;
    this.maxSize = maxSize;
    if (items == null || items.isEmpty())
      this.items = new ArrayList(0);
    else
      this.items = new ArrayList(items);

    complete = true;

    // Overflow marks the page incomplete: 120 items with a cap of 100 keep only the first 100.
    if (this.items.size() > maxSize)
    {
      complete = false;
      // Trim the result to the maximum size
      while (this.items.size() > maxSize)
        this.items.remove(this.items.size() - 1);
    }
  }


  public PagedResult(String path, int pageID, List items, String nextToken)
  {
    this.path = path;
    this.nextToken = nextToken;
    if (items == null || items.isEmpty())
      this.items = new ArrayList(0);
    else
      this.items = new ArrayList(items);

    // A null next token means the listing has no more pages.
    complete = nextToken == null;
  }


  public List getItems()
  {
    return items;
  }


  public boolean isComplete()
  {
    return complete;
  }


  public final String getNextToken()
  {
    return nextToken;
  }
}
