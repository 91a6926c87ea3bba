/*
 * Translates events from the decryption run into calls on its progress dialog. Apart from
 * onFinish, which simply calls finished(), each handler checks that the payload has the expected
 * type, unpacks its fields and calls the matching dialog method. A payload of any other type, or
 * null, is dropped without error.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.CountEvent;
import com.ixdaria.obc.EventListener2;
import com.ixdaria.obc.ItemInfoEvent;
import com.ixdaria.obc.LogEvent;

class DecryptEventHandler extends EventListener2
{
	private final JDecryptProgressDialog dialog;

	DecryptEventHandler(JDecryptProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onFinish(ObjectEvent ev)
	{
		dialog.finished();
	}

	public void onMessage(ObjectEvent ev)
	{
		// messageReceived runs for every message event before the payload is checked, so even
		// messages without a String payload reach the dialog.
		dialog.messageReceived();

		Object payload = ev.getPayload();

		if ( !(payload instanceof String) )
		{
			return;
		}

		String type = (String) payload;

		// Only the type strings "warn" and "erro" go on to notifyMessage; any other string stops
		// after messageReceived.
		if ( "warn".equals(type) || "erro".equals(type) )
		{
			dialog.notifyMessage(type);
		}
	}

	public void onItemInfo(ObjectEvent ev)
	{
		Object payload = ev.getPayload();

		if ( payload instanceof ItemInfoEvent )
		{
			dialog.updateItemInfo(((ItemInfoEvent) payload).getName(), ((ItemInfoEvent) payload).getSize(), ((ItemInfoEvent) payload).getModified());
		}
	}

	public void onProgress(ObjectEvent ev)
	{
		Object payload = ev.getPayload();

		if ( payload instanceof Integer )
		{
			dialog.updateProgress(((Integer) payload).intValue());
		}
	}

	public void onCount(ObjectEvent ev)
	{
		Object payload = ev.getPayload();

		if ( payload instanceof CountEvent )
		{
			dialog.updateCount(((CountEvent) payload).getCount(), ((CountEvent) payload).getTotal());
		}
	}

	public void onLog(ObjectEvent ev)
	{
		Object payload = ev.getPayload();

		if ( payload instanceof LogEvent )
		{
			dialog.addLog(((LogEvent) payload).getType(), ((LogEvent) payload).getMessage());
		}
	}

	public void onBytes(ObjectEvent ev)
	{
		Object payload = ev.getPayload();

		if ( payload instanceof Long )
		{
			dialog.updateBytes(((Long) payload).longValue());
		}
	}
}
