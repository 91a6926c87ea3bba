package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MAPINodes;

import java.util.Comparator;

/**
 * Sorts mail nodes by received date, newest first.
 */
class MailDateComparator implements Comparator
{
	private final MailNodeHolder mailNodeHolder;
	
	MailDateComparator( MailNodeHolder mailNodeHolder )
	{
		this.mailNodeHolder = mailNodeHolder;
	}
	
   public int compare( Object o1, Object o2 )
   {
   		// Any pair that is not two mail nodes compares as equal, so those items keep their
   		// relative order in a stable sort.
   		if ( o1 instanceof MAPINodes.MAPIMailNode && o2 instanceof MAPINodes.MAPIMailNode )
      {
      		Long o1RecDate = new Long( ( ( MAPINodes.MAPIMailNode) o1 ).getRecDate() );
         // Compare o2's received date with o1's received date (newest first)
         return ( new Long( ( (MAPINodes.MAPIMailNode) o2 ).getRecDate() ) ).compareTo( o1RecDate );
      }
      else
      {
         // other objects are treated as equal
         return 0;
      }
   }
}
