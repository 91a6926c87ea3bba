/*
 * Echoes events to standard output using each event's own text. The fourth callback is the
 * exception: when the payload is an Exception, only its message is printed.
 */
import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

final class ConsoleEventListener extends EventListenerAdapter
{
    public void onEvent2(ObjectEvent e)
    {
        System.out.println(e.toString());
    }

    public void onEvent3(ObjectEvent e)
    {
        System.out.println(e.toString());
    }
    
    public void onEvent4(ObjectEvent p)
    {
        Object _payload = p.getPayload();
        // For an Exception payload, printing getMessage drops the event wrapper text. That message
        // may be null, and println then prints "null".
        String _eventmsg = (_payload instanceof Exception)?((Exception)_payload).getMessage():p.toString();
        System.out.println(_eventmsg);
    }
}
