package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

/**
 * Stops the retries of a {@link RequestSender}: wakes up its retry timer and marks it interrupted.
 */
class SendErrorListener
	extends EventAdapter
	implements RestoreListener
{
	private final RequestSender sender;

	SendErrorListener(RequestSender sender)
	{
		this.sender = sender;
	}

	public void onSendError(ObjectEvent event)
	{
		RequestSender.getWaiter(this.sender).wakeUp();
		RequestSender.setInterrupted(this.sender, true);
	}
}
