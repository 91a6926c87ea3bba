package com.ixdaria.obc.ui.component.panel.editor;

public class NamedOption
{
  int scope = 0;
  String label = "";

  public NamedOption(int scope, String label)
  {
    this.scope = scope;
    this.label = label;
  }

  public String getLabel()
  {
    return label;
  }

  public int getScope()
  {
    return scope;
  }

  /**
   * Find the index of a named option with the given scope and label.
   * 0 as a scope is always valid and does not need to match the scope passed in to find.
   */
  public static int findIndex(NamedOption[] options, String scopedLabel, int scope)
  {
    // Null options or a null or empty label return -1, the same as no match.
    if (options == null || scopedLabel == null || "".equals(scopedLabel))
    {
      return -1;
    }
    for (int i = 0; i < options.length; i++ )
    {
      // Scope 0 matches any requested scope; other scopes must match exactly. The first match
      // wins, so duplicate labels give the lowest index.
      if (scopedLabel.equals(options[i].getLabel()) && (options[i].getScope() == 0 || options[i].getScope() == scope))
      {
        return i;
      }
    }
    return -1;
  }

  public String toString()
  {
    return getLabel();
  }
}
