import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the unlock SMS for GameCanvas's send prompt. Each key press there sets requested; this
 * thread clears it, sends one text message and sets done once a send succeeds. A failed send is
 * printed and the thread waits for the next request.
 */
public final class LoaderThread extends Thread
{
	static final String ADDRESS = "sms://0000000";

	static final String TEXT = "000";

	static boolean requested, done;

	public void run()
	{
		while (!done)
		{
			if (requested)
			{
				requested = false;

				try
				{
					final MessageConnection connection = (MessageConnection) Connector.open(ADDRESS);
					final TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
					message.setPayloadText(TEXT);
					connection.send(message);
					connection.close();

					done = true;
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}

			try
			{
				Thread.sleep(100);
			}
			catch (final InterruptedException e)
			{
			}
		}
	}
}
