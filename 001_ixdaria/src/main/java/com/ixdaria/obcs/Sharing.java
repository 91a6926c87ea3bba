/*
 * Holds one share entry as id, name, path and access-mode strings; ACCESS_MODES lists the two
 * modes offered. Besides the plain getters, three more getters return the name, path and access
 * mode again under other names, and equals and clone work on all four fields.
 */
package com.ixdaria.obcs;

public class Sharing
{
  public static final String[] ACCESS_MODES = { "Read Only", "Read/Write" };

  private String id;

  private String name;

  private String path;

  private String accessMode;

  public Sharing()
  {
    // The default entry uses the first mode in ACCESS_MODES, Read Only.
    this("-1", "", "", "Read Only");
  }

  public Sharing(String id, String name, String path, String accessMode) {
    this.id = id;
    this.name = name;
    this.path = path;
    this.accessMode = accessMode;
  }

  public String getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public String getPath() {
    return this.path;
  }

  public String getAccessMode() {
    return this.accessMode;
  }

  // The account XML gives the same four fields as ID, DIR, PWD and PRIV.
  public String getDir() {
    return this.name;
  }

  public String getPassword() {
    return this.path;
  }

  public String getPrivilege() {
    return this.accessMode;
  }

  /**
   * All four fields are compared, and each is read from this object first, so a null field here
   * throws NullPointerException.
   */
  public boolean equals(Object o) {
    if (o != null)
      if ((o instanceof Sharing)) {
        Sharing s = (Sharing)o;
        return (this.id.equals(s.getId())) && (this.path.equals(s.getPath())) && (this.accessMode.equals(s.getAccessMode())) && (this.name.equals(s.getName()));
      }
    return false;
  }

  /**
   * Gives a fixed label with no field values, so two entries print alike.
   */
  public String toString()
  {
    return "Sharing";
  }

  /**
   * Builds a new instance from the same four strings; Java strings cannot change, so the copy does
   * not depend on this entry's later state.
   */
  public Object clone()
  {
    return new Sharing(this.id, this.name, this.path, this.accessMode);
  }
}
