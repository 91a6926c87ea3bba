/*
 * Describes one command by an id, a source path, a target path and an options string; the id
 * defaults to the current time in milliseconds as text.
 */
package com.ixdaria.obc;

public class Command {
	private String commandId;	
	private String sourcePath;
	private String targetPath;
	private String options;
	
	private Command(){}
	
	public Command(String sourcePath, String targetPath, String options){
		// Two commands created in the same millisecond get the same id, so the id alone does not
		// tell them apart.
		this(Long.toString(System.currentTimeMillis()),sourcePath, targetPath, options);
	}
	
	public Command(String commandId, String sourcePath, String targetPath, String options){
		this.commandId  = commandId;
		this.sourcePath  = sourcePath;
		this.targetPath  = targetPath;
		this.options   = options;
	}
	
	public String getCommandId(){
		return commandId;
	}
	
	public void setSourcePath(String sourcePath){
		this.sourcePath  = sourcePath;
	}
	
	public String getSourcePath(){
		return sourcePath;
	}
	
	public void setTargetPath(String targetPath){
		this.targetPath  = targetPath;
	}
	
	public String getTargetPath(){
		return targetPath;
	}	
	
	public void setOptions(String options){
		this.options  = options;
	}
	
	public String getOptions(){
		return options;
	}

	/**
	 * Calls String.equals on this object's fields, so a null field here throws
	 * NullPointerException, while a null field only on the other side gives false.
	 */
	public boolean equals(Object another){
		if( another != null && another instanceof Command ){
			Command c = (Command) another;
			return (
				this.commandId.equals(c.getCommandId()) 
				&& this.sourcePath.equals(c.getSourcePath())
				&& this.targetPath.equals(c.getTargetPath()) 
				&& this.options.equals(c.options)
			);
		}
		return false;
	}
	
	public String toString(){
		return "Command";
	}	

	public Object clone(){
		return new Command( this.commandId,this.sourcePath, this.targetPath, this.options );
	}
	
	
}
