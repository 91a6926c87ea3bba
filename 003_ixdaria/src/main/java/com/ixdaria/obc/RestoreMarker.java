package com.ixdaria.obc;

/**
 * Marker interface.
 **/
public interface RestoreMarker
   {   
   }
