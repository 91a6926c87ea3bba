/*
 * Runnable that opens the login frame and turns on its auto-login.
 */
import com.ixdaria.obc.ui.JLoginFrame;

final class LoginFrameOpener implements Runnable
{
	public void run()
	{
        JLoginFrame _loginframe = JLoginFrame.showLoginFrame();
        _loginframe.setAutoLogin(true);
	}
}
