package com.brilafen.radclient4.interimaccounting;

import com.brilafen.radclient4.attributes.Attribute;
import com.brilafen.radclient4.attributes.AttributeList;

/**
 * Holds the counters one interim update reports, beside its own copy of the request attributes;
 * values of zero or below are left out of the request.
 */
public class AccountingCallbackInfo
{
	private long inputOctets;
	private long outputOctets;
	private int inputPackets;
	private int outputPackets;
	private int tunnelPacketsLost;
	private AttributeList requestList;

	public AccountingCallbackInfo(AttributeList requestList)
	{
		this.requestList = requestList.copy();
	}

	/**
	 * Set accounting attributes values (the ones cleared in the request).
	 * If the value's zero, it will not be included in the client request.
	 * The gigaword count will be calculated from the inputOctets and 
	 * outputOctets parameters, by the library.
	 * @param inputOctets Value of Acct-Input-Octets (42).
	 * @param outputOctets Value of Acct-Output-Octets (43).
	 * @param inputPackets Value of Acct-Input-Packets (47).
	 * @param outputPackets Value of Acct-Output-Packets (48).
	 */
	public void setAccountingInfo(long inputOctets, long outputOctets,
			int inputPackets, int outputPackets)
	{
		this.inputOctets = inputOctets;
		this.outputOctets = outputOctets;
		this.inputPackets = inputPackets;
		this.outputPackets = outputPackets;
	}

	/**
	 * Get the copy of the request attribute list.
	 * @return The original request attribute list.
	 */
	public AttributeList getRequestList()
	{
		return requestList;
	}

	/**
	 * The list of modified attributes.
	 * @return The list of modified attributes.
	 * @see AccountingCallbackInfo#AccountingCallbackInfo(AttributeList)
	 * @see AccountingCallbackInfo#setAccountingInfo(long, long, int, int)
	 * @see AccountingCallbackInfo#setAcctTunnelPacketsLost(int)
	 */
	public AttributeList getAttributeList()
	{
		// Each octet counter goes in as its own nested list: the optional gigaword attribute
		// first, then the low 32 bits.
		AttributeList attrs = new AttributeList();

		// Input octets, with gigawords if needed.
		if (inputOctets > 0)
		{
			AttributeList wrapper = new AttributeList();
			int[] splitValue = splitHighLow(inputOctets);

			// The gigaword attribute (52 or 53) is added only when the high part is above zero.
			// The low part (42 or 43) is always added.
			if (splitValue[0] > 0)
			{
				wrapper.add(new Attribute(52, splitValue[0]));
			}
			wrapper.add(new Attribute(42, splitValue[1]));

			attrs.add(wrapper);
		}

		// Now add this for output octets.
		if (outputOctets > 0)
		{
			AttributeList wrapper = new AttributeList();
			int[] splitValue = splitHighLow(outputOctets);

			if (splitValue[0] > 0)
			{
				wrapper.add(new Attribute(53, splitValue[0]));
			}
			wrapper.add(new Attribute(43, splitValue[1]));

			attrs.add(wrapper);
		}

		// Now do the packet ones.
		if (inputPackets > 0)
		{
			attrs.add(new Attribute(47, inputPackets));
		}
		if (outputPackets > 0)
		{
			attrs.add(new Attribute(48, outputPackets));
		}
		if (tunnelPacketsLost > 0)
		{
			attrs.add(new Attribute(86, tunnelPacketsLost));
		}
		return attrs;
	}

	/**
	 * Set the Acct-Tunnel-Packets-Lost (86) value. If value is zero it
	 * will not be included in the request.
	 * @param tunnelPacketsLost Value of Acct-Tunnel-Packets-Lost (86).
	 */
	public void setAcctTunnelPacketsLost(int tunnelPacketsLost)
	{
		this.tunnelPacketsLost = tunnelPacketsLost;
	}

	/**
	 * Get the value of the Acct-Tunnel-Packets-Lost.
	 * @return The int value of Acct-Tunnel-Packets-Lost.
	 */
	public int getAcctTunnelPacketsLost()
	{
		return tunnelPacketsLost;
	}

	/**
	 * Returns {high, low}: high is the long shifted right by 32 bits and low is its bottom 32 bits
	 * cast to int. For example, 5,000,000,000 gives {1, 705,032,704}, since 1 * 4,294,967,296 +
	 * 705,032,704 = 5,000,000,000.
	 */
	private static int[] splitHighLow(long number)
	{
		// The lower, and higher int components of a long.
		int resultLow = 0;
		int resultHigh = 0;

		int lower32bits = (int)number;
		// Only split values that do not fit in a signed int.
		if (number >= Integer.MAX_VALUE)
		{
			resultHigh = (int)(number >>> 32);
			resultLow = lower32bits;
		}
		else
		{
			resultLow = lower32bits;
		}

		int[] parts = new int[2];
		parts[0] = resultHigh;
		parts[1] = resultLow;
		
		return parts;
	}
	
	/**
	 * Resets the state of this object. Clears the request list,
	 * and sets the accounting values back to zero.
	 */
	protected final void clean()
	{
		// Runs once the values have been merged into the outgoing request, so the info object
		// carries nothing over to later use.
		requestList.clear();
		inputOctets = 0;
		outputOctets = 0;
		inputPackets = 0;
		outputPackets = 0;
	}
}
