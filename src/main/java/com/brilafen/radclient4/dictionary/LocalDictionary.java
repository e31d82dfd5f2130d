/*
 * Fills an attribute dictionary from literals inside one constructor, using setter and
 * registration methods inherited from RADIUSDictionary. The calls depend on a current vendor id
 * held by the base class. The id starts as DictionaryRegistry.UNKNOWN_VENDOR, and the Cisco vendor
 * is registered by name. The id is then switched to Cisco.VENDORID while each Cisco attribute is
 * added by name and number, and switched back to the unknown vendor at the end. One attribute,
 * Cisco-Disconnect-Cause, also gets a table of named integer values.
 */
package com.brilafen.radclient4.dictionary;

/**
 * Declares no fields of its own, so all state set in the constructor lives in the inherited
 * RADIUSDictionary.
 */
public class LocalDictionary extends RADIUSDictionary {
	public LocalDictionary() {
		// The unknown-vendor id is selected before anything is registered, so the vendor entry
		// below is made while no concrete vendor id is current.
		this.setVendorId(DictionaryRegistry.UNKNOWN_VENDOR);
		
		// Registers the name "Cisco" against Cisco.VENDORID, the same constant that is made
		// current on the next call.
		this.addVendor("Cisco", Cisco.VENDORID);
		
		// Every add and setSymbolicIntValue call up to the reset at the end runs while
		// Cisco.VENDORID is current. An add moved after that reset would run under the unknown
		// vendor instead.
		this.setVendorId(Cisco.VENDORID);
		// Each add passes a name, a numeric code and a third argument that is either 4 or 1 in
		// this list. The list is not sorted by code: 252 is added before 115, and Cisco-AVPair
		// (code 1) comes far down.
		this.add("Cisco-Command-Code", 252, 4);
		this.add("release-source", 115, 4);
		this.add("Cisco-IP-Pool-Definition", 217, 4);
		this.add("h323-call-origin", 26, 4);
		this.add("Cisco-Fax-Dsn-Address", 11, 4);
		this.add("h323-return-code", 103, 4);
		this.add("h323-redirect-ip-address", 108, 4);
		this.add("Cisco-Fax-Dsn-Flag", 12, 4);
		this.add("Cisco-Abort-Cause", 21, 4);
		this.add("Cisco-Assign-IP-Pool", 218, 1);
		this.add("Cisco-Fax-Coverpage-Flag", 6, 4);
		this.add("h323-call-type", 27, 4);
		this.add("outgoing-req-uri", 147, 4);
		this.add("h323-credit-time", 102, 4);
		this.add("h323-connect-time", 28, 4);
		this.add("Cisco-Fax-Modem-Time", 7, 4);
		this.add("h323-incoming-conf-id", 35, 4);
		this.add("h323-redirect-number", 106, 4);
		this.add("Cisco-AVPair", 1, 4);
		this.add("gw-rxd-cdn", 112, 4);
		this.add("Cisco-Service-Info", 251, 4);
		this.add("Cisco-Route-IP", 228, 1);
		this.add("next-hop-dn", 149, 4);
		this.add("h323-time-and-day", 105, 4);
		this.add("h323-gw-id", 33, 4);
		this.add("call-id", 141, 4);
		// This is the only attribute here given symbolic values. The indented calls below refer to
		// it by the same name string, so a rename has to be made in all of them.
		this.add("Cisco-Disconnect-Cause", 195, 1);
			// Each call maps a label to an integer for this attribute, for example "Idle-Timeout"
			// to 21. The values are listed out of numeric order and run from 2 ("Unknown") to 120
			// ("Invalid-Protocol").
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Idle-Timeout", 21);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Control-C-Detected", 27);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Lost-Carrier", 11);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "User-Ends-Session", 20);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-LCP-Negotiation", 41);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-PAP-Auth-Fail", 42);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Exit-Raw-TCP", 24);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "PPP-Closed-Event", 46);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Raw-TCP-Disabled", 26);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "CLID-Authentication-Failure", 4);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Invalid-Protocol", 120);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-CHAP-Auth", 43);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "PPP-Remote-Terminate", 45);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Password-Fail", 25);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Unknown", 2);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-Remote-Auth", 44);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "No-Carrier", 10);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Session-Timeout", 100);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Session-Failed-Security", 101);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "No-Detected-Result-Codes", 12);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Session-End-Callback", 102);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Timeout-PPP-LCP", 40);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "EXEC-Program-Destroyed", 28);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "No-Remote-IP-Addr", 23);
			this.setSymbolicIntValue("Cisco-Disconnect-Cause", "Exit-Telnet-Session", 22);
		// Plain add calls resume here, and none of the remaining Cisco entries get symbolic
		// values.
		this.add("Cisco-Idle-Limit", 244, 1);
		this.add("Cisco-Control-Info", 253, 4);
		this.add("Cisco-Subscriber-Password", 249, 4);
		this.add("Cisco-Fax-Pages", 5, 4);
		this.add("Cisco-Link-Compression", 233, 1);
		this.add("Cisco-Email-Server-Address", 16, 4);
		this.add("Cisco-Data-Filter", 242, 1);
		this.add("h323-voice-quality", 31, 4);
		this.add("Cisco-Multilink-ID", 187, 1);
		this.add("h323-preferred-lang", 107, 4);
		this.add("Cisco-NAS-Port", 2, 4);
		this.add("gw-final-xlated-cdn", 113, 4);
		this.add("Cisco-Pre-Output-Octets", 191, 1);
		this.add("Cisco-Call-Filter", 243, 1);
		this.add("Cisco-Email-Server-Ack-Flag", 17, 4);
		this.add("Cisco-Account-Info", 250, 4);
		this.add("Cisco-IP-Direct", 209, 1);
		this.add("incoming-req-uri", 146, 4);
		this.add("session-protocol", 142, 4);
		this.add("Cisco-Fax-Account-Id-Origin", 3, 4);
		this.add("h323-credit-amount", 101, 4);
		this.add("Cisco-Fax-Msg-Id", 4, 4);
		this.add("h323-disconnect-time", 29, 4);
		this.add("Cisco-Gateway-Id", 18, 4);
		this.add("prev-hop-ip", 145, 4);
		this.add("gw-rxd-cgn", 116, 4);
		this.add("Cisco-Fax-Auth-Status", 15, 4);
		this.add("sip-conf-id", 100, 4);
		this.add("Cisco-Policy-Up", 37, 4);
		this.add("Cisco-Fax-Recipient-Count", 9, 4);
		this.add("Cisco-Pre-Input-Octets", 190, 1);
		this.add("remote-media-address", 114, 4);
		this.add("Cisco-Pre-Output-Packets", 193, 1);
		this.add("Cisco-Fax-Mdn-Address", 13, 4);
		this.add("h323-disconnect-cause", 30, 4);
		this.add("gw-final-xlated-cgn", 117, 4);
		this.add("Cisco-Data-Rate", 197, 1);
		this.add("sip-hdr", 150, 4);
		this.add("Cisco-Maximum-Channels", 235, 1);
		this.add("prev-hop-via", 144, 4);
		this.add("method", 143, 4);
		this.add("Cisco-Fax-Connect-Speed", 8, 4);
		this.add("subscriber", 111, 4);
		this.add("Cisco-Target-Util", 234, 1);
		this.add("h323-prompt-id", 104, 4);
		this.add("Cisco-Xmit-Rate", 255, 1);
		this.add("next-hop-ip", 148, 4);
		this.add("Cisco-Num-In-Multilink", 188, 1);
		this.add("Cisco-Fax-Process-Abort-Flag", 10, 4);
		this.add("Cisco-Policy-Down", 38, 4);
		this.add("Cisco-Maximum-Time", 194, 1);
		this.add("h323-remote-address", 23, 4);
		this.add("Cisco-PPP-VJ-Slot-Comp", 210, 1);
		this.add("Cisco-PreSession-Time", 198, 1);
		this.add("Cisco-Port-Used", 20, 4);
		this.add("Cisco-Call-Type", 19, 4);
		this.add("h323-conf-id", 24, 4);
		this.add("h323-billing-model", 109, 4);
		this.add("h323-setup-time", 25, 4);
		this.add("Cisco-Fax-Mdn-Flag", 14, 4);
		this.add("Cisco-Pre-Input-Packets", 192, 1);
		this.add("h323-currency", 110, 4);
		this.add("Cisco-PPP-Async-Map", 212, 1);
		this.add("Cisco-PW-Lifetime", 208, 1);
		
		
		// Restores the unknown vendor as current, so the object leaves the constructor in the
		// vendor state it began with. Any later add on it is then not made under Cisco.VENDORID.
		this.setVendorId(DictionaryRegistry.UNKNOWN_VENDOR);
	}}
