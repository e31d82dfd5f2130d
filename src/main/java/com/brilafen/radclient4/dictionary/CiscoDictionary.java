/*
 * Builds a dictionary of Cisco vendor-specific attributes entirely in its constructor. It
 * registers vendor id 9 under the name Cisco and sets vendor 9 as current. It then adds each
 * attribute name with its code and a type number, and attaches named values to the
 * disconnect-cause attribute. Finally it sets the vendor back to
 * DictionaryRegistry.UNKNOWN_VENDOR. Everything is fixed at construction, and DictionaryRegistry
 * queries such a dictionary by vendor and code or name once it has been passed to addDictionary.
 */
package com.brilafen.radclient4.dictionary;

/**
 * This class implements the dictionary of Cisco vendor-specific attributes.
 */
public class CiscoDictionary extends RADIUSDictionary {
	public CiscoDictionary() {
		super();

		// The vendor entry is added while the current vendor is UNKNOWN_VENDOR, before switching
		// to Cisco's id for the attribute entries.
		setVendorId(DictionaryRegistry.UNKNOWN_VENDOR);
		addVendor("Cisco", Cisco.VENDORID);
		// Every add and setSymbolicIntValue call that follows runs with this vendor id set. Moving
		// a call above this line, or below the final reset, would change the vendor it is made
		// under.
		setVendorId(Cisco.VENDORID);
		// The third argument is always 4 or 1 here, the values of DictionaryRegistry.STRING and
		// DictionaryRegistry.INTEGER. The codes equal the constants in Cisco (for example, 252 is
		// Cisco_Command_Code), and the entries are not in code order.
		add("Cisco-Command-Code", 252, 4);
		add("release-source", 115, 4);
		add("Cisco-IP-Pool-Definition", 217, 4);
		add("h323-call-origin", 26, 4);
		add("Cisco-Fax-Dsn-Address", 11, 4);
		add("h323-return-code", 103, 4);
		add("h323-redirect-ip-address", 108, 4);
		add("Cisco-Fax-Dsn-Flag", 12, 4);
		add("Cisco-Abort-Cause", 21, 4);
		add("Cisco-Assign-IP-Pool", 218, 1);
		add("Cisco-Fax-Coverpage-Flag", 6, 4);
		add("h323-call-type", 27, 4);
		add("outgoing-req-uri", 147, 4);
		add("h323-credit-time", 102, 4);
		add("h323-connect-time", 28, 4);
		add("Cisco-Fax-Modem-Time", 7, 4);
		add("h323-incoming-conf-id", 35, 4);
		add("h323-redirect-number", 106, 4);
		add("Cisco-AVPair", 1, 4);
		add("gw-rxd-cdn", 112, 4);
		add("Cisco-Service-Info", 251, 4);
		add("Cisco-Route-IP", 228, 1);
		add("next-hop-dn", 149, 4);
		add("h323-time-and-day", 105, 4);
		add("h323-gw-id", 33, 4);
		add("call-id", 141, 4);
		// Code 195 is added with type 1. The calls below name its integer values, and each decimal
		// number matches a hex Cisco_Disconnect_Cause_* constant: Idle-Timeout 21 is 0x15, and
		// Invalid-Protocol 120 is 0x78.
		add("Cisco-Disconnect-Cause", 195, 1);
		// The first argument repeats exactly the attribute name given to add just above, including
		// case and hyphens.
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Idle-Timeout", 21);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Control-C-Detected", 27);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Lost-Carrier", 11);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "User-Ends-Session", 20);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-LCP-Negotiation", 41);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-PAP-Auth-Fail", 42);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Exit-Raw-TCP", 24);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "PPP-Closed-Event", 46);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Raw-TCP-Disabled", 26);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "CLID-Authentication-Failure", 4);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Invalid-Protocol", 120);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-CHAP-Auth", 43);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "PPP-Remote-Terminate", 45);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Password-Fail", 25);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Unknown", 2);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-Remote-Auth", 44);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "No-Carrier", 10);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Session-Timeout", 100);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Session-Failed-Security", 101);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "No-Detected-Result-Codes", 12);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Session-End-Callback", 102);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Timeout-PPP-LCP", 40);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "EXEC-Program-Destroyed", 28);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "No-Remote-IP-Addr", 23);
		setSymbolicIntValue("Cisco-Disconnect-Cause", "Exit-Telnet-Session", 22);
		// Every code below 187 is added with type 4. From 187 up, every code has type 1 except 217
		// and the 249 to 253 group, which use 4.
		add("Cisco-Idle-Limit", 244, 1);
		add("Cisco-Control-Info", 253, 4);
		add("Cisco-Subscriber-Password", 249, 4);
		add("Cisco-Fax-Pages", 5, 4);
		add("Cisco-Link-Compression", 233, 1);
		add("Cisco-Email-Server-Address", 16, 4);
		add("Cisco-Data-Filter", 242, 1);
		add("h323-voice-quality", 31, 4);
		add("Cisco-Multilink-ID", 187, 1);
		add("h323-preferred-lang", 107, 4);
		add("Cisco-NAS-Port", 2, 4);
		add("gw-final-xlated-cdn", 113, 4);
		add("Cisco-Pre-Output-Octets", 191, 1);
		add("Cisco-Call-Filter", 243, 1);
		add("Cisco-Email-Server-Ack-Flag", 17, 4);
		add("Cisco-Account-Info", 250, 4);
		add("Cisco-IP-Direct", 209, 1);
		add("incoming-req-uri", 146, 4);
		add("session-protocol", 142, 4);
		add("Cisco-Fax-Account-Id-Origin", 3, 4);
		add("h323-credit-amount", 101, 4);
		add("Cisco-Fax-Msg-Id", 4, 4);
		add("h323-disconnect-time", 29, 4);
		add("Cisco-Gateway-Id", 18, 4);
		add("prev-hop-ip", 145, 4);
		add("gw-rxd-cgn", 116, 4);
		add("Cisco-Fax-Auth-Status", 15, 4);
		add("sip-conf-id", 100, 4);
		add("Cisco-Policy-Up", 37, 4);
		add("Cisco-Fax-Recipient-Count", 9, 4);
		add("Cisco-Pre-Input-Octets", 190, 1);
		add("remote-media-address", 114, 4);
		add("Cisco-Pre-Output-Packets", 193, 1);
		add("Cisco-Fax-Mdn-Address", 13, 4);
		add("h323-disconnect-cause", 30, 4);
		add("gw-final-xlated-cgn", 117, 4);
		add("Cisco-Data-Rate", 197, 1);
		add("sip-hdr", 150, 4);
		add("Cisco-Maximum-Channels", 235, 1);
		add("prev-hop-via", 144, 4);
		add("method", 143, 4);
		add("Cisco-Fax-Connect-Speed", 8, 4);
		add("subscriber", 111, 4);
		add("Cisco-Target-Util", 234, 1);
		add("h323-prompt-id", 104, 4);
		add("Cisco-Xmit-Rate", 255, 1);
		add("next-hop-ip", 148, 4);
		add("Cisco-Num-In-Multilink", 188, 1);
		add("Cisco-Fax-Process-Abort-Flag", 10, 4);
		add("Cisco-Policy-Down", 38, 4);
		add("Cisco-Maximum-Time", 194, 1);
		add("h323-remote-address", 23, 4);
		add("Cisco-PPP-VJ-Slot-Comp", 210, 1);
		add("Cisco-PreSession-Time", 198, 1);
		add("Cisco-Port-Used", 20, 4);
		add("Cisco-Call-Type", 19, 4);
		add("h323-conf-id", 24, 4);
		add("h323-billing-model", 109, 4);
		add("h323-setup-time", 25, 4);
		add("Cisco-Fax-Mdn-Flag", 14, 4);
		add("Cisco-Pre-Input-Packets", 192, 1);
		add("h323-currency", 110, 4);
		add("Cisco-PPP-Async-Map", 212, 1);
		add("Cisco-PW-Lifetime", 208, 1);

		// Leaves the current vendor as it was before addVendor, so any later addition to this
		// dictionary does not inherit vendor 9.
		setVendorId(DictionaryRegistry.UNKNOWN_VENDOR);
	}
}
