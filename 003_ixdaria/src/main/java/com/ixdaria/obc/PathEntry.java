/*
 * Holds a path with an active flag and a label, with value copy and equality over all three
 * fields.
 */
package com.ixdaria.obc;

public class PathEntry 
{
	private boolean active = false;
	private String path = "";
	private String label = "";

	public PathEntry(){
		super();
	}
	
	public PathEntry(boolean act, String value, String comment){
		active = act;
		path = value;
		label = comment;
	}

	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}

	public Object clone(){
		return new PathEntry(this.active, this.path, this.label);
	}
	
	public boolean equals(Object obj){
		if( obj != null && obj instanceof PathEntry) {			
			PathEntry another = (PathEntry) obj;
			// path and label start as empty strings, but a null set through the constructor or the
			// setters makes this line throw NullPointerException.
			return (active == another.isActive() && path.equals(another.getPath()) && label.equals(another.getLabel()));
		}
		return false;
	}

	
}
