/*
 * Sets isApplet once, when the class loads, to true when any of the listed ".applet" system
 * properties holds exactly the string "true".
 */
package com.ixdaria.obc;

public class AppletEnv {

    public static final boolean isApplet =

        ( "true".equals( System.getProperty( "java.vendor.applet"))) ||
        ( "true".equals( System.getProperty( "java.version.applet"))) ||
        ( "true".equals( System.getProperty( "os.version.applet"))) ||
        ( "true".equals( System.getProperty( "os.name.applet"))) ||
        ( "true".equals( System.getProperty( "java.version.applet"))) ||
        ( "true".equals( System.getProperty( "os.arch.applet")));
}
