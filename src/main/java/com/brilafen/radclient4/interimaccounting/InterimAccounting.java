package com.brilafen.radclient4.interimaccounting;

import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.PacketType;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.RetransmissionContext;
import com.brilafen.radclient4.TimeoutContext;
import com.brilafen.radclient4.attributes.Attribute;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.radutil.SecretHolder;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends periodic Interim-Update requests through its own client. Each one is built from the saved
 * start request plus the counters the callback supplies.
 */
public final class InterimAccounting
{
	/**
	 * Shared by all instances. It picks both the sign and the size of each run's jitter.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	private int scheduleCount;

	private SecretHolder secretHolder;
	private RADIUSClient client;
	private RADIUSClient parentClient;
	private Timer timer;
	private InterimAccountingTask currentTask;

	private long interval;
	/**
	 * The next delay is shifted by up to plus or minus this percentage. A draw beyond 80% is
	 * replaced by +10%.
	 */
	private long jitterPercent = 40;

	private AttributeList savedAttributes;
	private InterimAccountingCallback callback;

	private boolean allowIntervalChange;
	private boolean debug;
	private int serverPort;

	public InterimAccounting(InetAddress serverAddress, int serverPort,
			SecretHolder secretHolder, int interval, boolean allowChange,
			InterimAccountingCallback callback, RADIUSClient parentClient)
	throws SocketException, UnknownHostException
	{
		this.serverPort = serverPort;
		this.secretHolder = secretHolder;
		this.parentClient = parentClient;
		this.debug = parentClient.getDebugIndicator();

		// Set up the interval (in ms).
		setIntervalSeconds(interval);

		allowIntervalChange = allowChange;
		this.callback = callback;

		// This is a separate client with the limited-count accounting retransmission context,
		// sending to the given address and port.
		RetransmissionContext ctx = TimeoutContext.ACCOUNTING_LIMITED_COUNT.getContext();

		this.client = new RADIUSClient(serverAddress, this.serverPort,
				this.secretHolder.getSecret(), ctx);

		client.setDebugWriter(parentClient.getDebugIndicator(),
				parentClient.getDebugWriter());

		// Create and set up the timer.
		ensureTimer();
	}

	// Updates the interim interval on request of the server. The new value
	// is only accepted if changes are allowed and it is longer than the
	// current interval.
	public final void updateInterval(int seconds)
	{
		String msg = null;
		if (debug)
		{
			msg = "Server requested change to interim accounting interval ";
		}
		if (allowIntervalChange)
		{
			// Only a longer interval is accepted. An equal or shorter request changes nothing.
			// Multiplying by 1000L keeps the product in long, so large second counts do not
			// overflow int.
			if (seconds * 1000L > interval)
			{
				// Update the interval
				if (debug)
				{
					msg += "accepted, new value " + seconds + " seconds.";
				}
				setIntervalSeconds(seconds);
			}
		}
		else
		{
			if (debug)
			{
				msg += "rejected by local policy.";
			}
		}
		if (debug && msg != null)
		{
			logToDebug(msg);
		}
	}

	private void setIntervalSeconds(int seconds)
	{
		// Stored in milliseconds, for example 600 seconds becomes 600,000.
		interval = (seconds * 1000L);
	}

	// Starts, restarts or stops interim accounting depending on the
	// Acct-Status-Type (40) of the given request. The particulars of
	// callback, secret, and client are fixed at construction time and
	// will persist.
	public final void start(AttributeList list)
	{
		// A list without attribute 40 is treated like a start. Status 1 starts, 2, 8 and 15 stop,
		// and any other value is ignored.
		if (list.contains(40))
		{
			switch (list.getInt(40))
			{
				case 1:
					// Start: drop any earlier series and its cancelled timer, then build the
					// interim packet and schedule it below on a new timer.
					stopTimer();
					timer = null;
					break;
				case 2:
				case 8:
				case 15:
					// Stop, Accounting-Off or Failed: stop the timer.
					stopTimer();
					return;
				default:
					return;
			}
		}

		// The saved copy is the template for every interim request. Counters are removed so the
		// callback's fresh values are not sent alongside stale ones.
		savedAttributes = list.copy();

		// Set the Acct-Status-Type to 3 (Interim-Update).
		savedAttributes.deleteAll(40);
		savedAttributes.add(new Attribute(40, 3));

		// Clear up any octet and packet counts, gigawords and lost tunnel packets.
		savedAttributes.deleteAll(48);
		savedAttributes.deleteAll(47);
		savedAttributes.deleteAll(53);
		savedAttributes.deleteAll(52);
		savedAttributes.deleteAll(42);
		savedAttributes.deleteAll(43);
		savedAttributes.deleteAll(86);

		// Schedule this sucker for the first time.
		// Ensure we have the thingie.
		ensureTimer();
		// The first update goes out one full interval after the start, with no jitter.
		schedule(new Date(System.currentTimeMillis() + interval));
	}

	private void schedule(Date next)
	{
		// A new task is needed each time, because a TimerTask can be scheduled only once.
		currentTask = new InterimAccountingTask(client, savedAttributes, interval);
		// Occasionally purge the timer.
		scheduleCount++;
		// Every tenth scheduling, purge removes cancelled tasks from the timer queue.
		if ((scheduleCount % 10) == 0)
		{
			timer.purge();
		}
		try
		{
			// A cancelled Timer throws IllegalStateException here. Ignoring it lets a stopped
			// series end quietly.
			timer.schedule(currentTask, next);
		}
		catch (IllegalStateException ise)
		{
			// Timer already cancelled; just return in this case.
			return;
		}
	}

	private synchronized void ensureTimer()
	{
		if (timer == null)
		{
			// The timer runs as a daemon thread, so it does not keep the JVM alive.
			timer = new Timer("InterimAccounting", true);
		}
	}

	private void stopTimer()
	{
		if (timer == null) return;
		timer.cancel();
	}

	public final void close()
	{
		// close the timer.
		stopTimer();

		if (secretHolder != null) secretHolder.clean();
		client.close();

		// Null out any other references.
		debug = false;
		jitterPercent = 0;
		allowIntervalChange = false;
		currentTask = null;
		callback = null;
		scheduleCount = 0;
		serverPort = 0;
	}

	private void logToDebug(String msg)
	{
		if (debug)
		{
			parentClient.logToDebug("Interim Accounting: " + msg);
		}
	}

	final class InterimAccountingTask
	extends TimerTask
	{
		private InterimAccounting owner;
		private RADIUSClient client;
		private AttributeList attributes;
		private long interval;

		InterimAccountingTask(RADIUSClient client, AttributeList list, long interval)
		{
			super();

			this.owner = InterimAccounting.this;
			this.client = client;
			this.attributes = list;
			this.interval = interval;
		}

		@Override
		public final void run()
		{
			int result;

			// Get a copy of the attribute list.
			AttributeList request = attributes.copy();

			// Create the callback info thingie, send through the saved request.
			AccountingCallbackInfo info = new AccountingCallbackInfo(request);

			// Call the method and get the result.
			owner.callback.interimAccounting(info);
			// Then add the attributes set by the user to the one we're using.
			request.add(info.getAttributeList());

			// Clean the info now, since we're done with it.
			info.clean();

			// Start time of the send, used to compute the next delay.
			long beginTime = System.currentTimeMillis();

			// Reset the client's timeouts before each send.
			client.setTimeout(2000, 16000, (int)(interval/1000),
					10, Integer.MAX_VALUE);
			try
			{
				client.reset();
				owner.logToDebug("Sending Interim Accounting packet.");
				// Send the packet.
				result = client.accounting(request);
				// Only 5 (Accounting-Response) continues the series. Code 0 and every other code
				// stop the timer.
				switch (result)
				{
					case 0:
						owner.logToDebug("Bad packet received: "
								+ client.getErrorString() + " Cancelling interim accounting");
						owner.stopTimer();
					case 5: // Accounting-Response
						break;
					default:
						owner.logToDebug("Unexpected packet received: "
								+ PacketType.getName(result)
								+ " Cancelling interim accounting");
						owner.stopTimer();
						break;
				}
			}
			catch (ClientReceiveException cre)
			{
				owner.logToDebug("Failed to get response from server: "
						+ cre.getMessage() + " Cancelling interim accounting");
				// There's some kind of serious break here, let's just end.
				// Close the timer
				owner.stopTimer();
				return;
			}
			catch (ClientSendException cse)
			{
				owner.logToDebug("Failed to send request to server: "
						+ cse.getMessage() + " Cancelling interim accounting");
				// This too is a biggie, end the timer.
				// close the timer
				owner.stopTimer();
				return;
			}
			catch (SocketException se)
			{
				owner.logToDebug("Failed to create socket: "
						+ se.getMessage() + " Cancelling interim accounting");
				owner.stopTimer();
				return;
			}

			// Schedule the next run about 'interval' milliseconds from now.
			long endTime = System.currentTimeMillis();

			// Time spent sending the request.
			long sendDuration = endTime - beginTime;

			// Calc the scheduled time for next.
			long scheduledAdjustedTime = owner.interval - sendDuration;
			if (scheduledAdjustedTime > interval)
			{
				scheduledAdjustedTime = interval;
			}

			// Random jitter in percent, positive or negative.
			double jitter = (random.nextBoolean() ? 1D : -1D) * random.nextDouble() * owner.jitterPercent;
			// Just to be sure we're using sane numbers.
			if (Math.abs(jitter) > 80D) jitter = 10D;

			// Jitter in milliseconds.
			long jitterTime = (long)(scheduledAdjustedTime * jitter / 100D);

			// Add the delay and the jitter to get the absolute next time.
			long nextTime = endTime + scheduledAdjustedTime + jitterTime;
			// A negative result means the long overflowed.
			if (nextTime < 0)
			{
				// Guard against overflow; fall back to now.
				nextTime = System.currentTimeMillis();
			}
			Date next = null;
			try
			{
				next = new Date(nextTime);
				owner.schedule(next);
			}
			catch (Exception e)
			{
				owner.logToDebug("Trying to schedule for "
						+ next + " failed - " + e.getMessage());
				System.out.println(e.getMessage());
				return;
			}
		}
	}
}
