package com.ixdaria.obc;

public class LogEntry
{
    public String timestamp; // format: "yyyy/MM/dd HH:mm:ss", optionally followed by " AM" or " PM".
    public String level; // format: "info", "erro", "warn", "hide".
    public String message;
    public String action = ""; // format: "cpy", "del", "gdt", "mov", "new", "upd", "".
    
    public LogEntry(String timestamp, String level, String message)
    {
        this.timestamp = timestamp;
        this.level = level;
        this.message = message;
    }
    
    public LogEntry(String timestamp, String level, String action, String message)
    {
        this(timestamp, level, message);
        this.action = action;
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(timestamp).append("]");
        sb.append(" [").append(level).append("]");
        sb.append(" ").append(
        (action != null && !"".equals(action)) ? "[" + action + "] " : "");
        sb.append(message);
        return sb.toString();
    }
}
