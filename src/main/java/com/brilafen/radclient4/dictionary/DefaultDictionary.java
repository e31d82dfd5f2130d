/*
 * Builds the dictionary of attributes the client knows before any other configuration, by filling
 * the inherited RADIUSDictionary from one constructor. The registrations fall into three blocks:
 * standard attributes under DictionaryRegistry.UNKNOWN_VENDOR, Microsoft attributes under
 * Microsoft.VENDORID, and ADSL-Forum attributes under 3561. Each block opens with setVendorId, and
 * the add calls that follow are grouped under that vendor. Each attribute is added by name,
 * numeric code and a third integer. It may then be refined by setTunnel or setEncryptionType,
 * keyed by code, or given named values by setSymbolicIntValue, keyed by name; these calls always
 * come after the attribute's add.
 */
package com.brilafen.radclient4.dictionary;

import com.brilafen.radclient4.attributes.Microsoft;

/**
 * Has no state of its own: every entry lives in the inherited dictionary, so a new instance is a
 * complete, populated dictionary the moment its constructor returns.
 */
public class DefaultDictionary extends RADIUSDictionary {

    /**
     * Runs everything in one pass with no arguments. The blocks depend on order: moving an add
     * across a setVendorId call would file that attribute under a different vendor, and moving a
     * refinement above its add would refer to a name or code not yet registered.
     */
    public DefaultDictionary() {
        // The inherited dictionary is initialised before any add call writes into it.
        super();

        // Standard RADIUS attributes
        setVendorId(DictionaryRegistry.UNKNOWN_VENDOR);

        // Within a block, the add calls follow neither numeric nor alphabetical order. Lookups do
        // not depend on that order; only the grouping under setVendorId and the add-before-refine
        // ordering matter.
        add("Framed-IPv6-Route", 99, 4);
        // Termination-Action carries two named integers, Default = 0 and RADIUS-Request = 1, so
        // the name "Default" can stand in for the raw value 0.
        add("Termination-Action", 29, 1);
        setSymbolicIntValue("Termination-Action", "RADIUS-Request", 1);
        setSymbolicIntValue("Termination-Action", "Default", 0);
        add("Login-TCP-Port", 16, 1);
        // Login-TCP-Port names three well-known TCP ports: Telnet 23, Rlogin 513 and Rsh 514. Any
        // other port number has no name here and stays a bare integer.
        setSymbolicIntValue("Login-TCP-Port", "Telnet", 23);
        setSymbolicIntValue("Login-TCP-Port", "Rlogin", 513);
        setSymbolicIntValue("Login-TCP-Port", "Rsh", 514);
        add("NAS-Filter-Rule", 92, 4);
        // Framed-Routing maps four names onto 0 through 3, with None at 0 and Broadcast-Listen at
        // 3.
        add("Framed-Routing", 10, 1);
        setSymbolicIntValue("Framed-Routing", "Broadcast-Listen", 3);
        setSymbolicIntValue("Framed-Routing", "Listen", 2);
        setSymbolicIntValue("Framed-Routing", "Broadcast", 1);
        setSymbolicIntValue("Framed-Routing", "None", 0);
        add("Password-Retry", 75, 1);
        add("NAS-Identifier", 32, 4);
        // The Login-Service values are registered out of numeric order (PortMaster 3 before Telnet
        // 0). They cover 0 through 6 plus 8; the value 7 has no name.
        add("Login-Service", 15, 1);
        setSymbolicIntValue("Login-Service", "PortMaster", 3);
        setSymbolicIntValue("Login-Service", "Telnet", 0);
        setSymbolicIntValue("Login-Service", "LAT", 4);
        setSymbolicIntValue("Login-Service", "TCP-Clear-Quiet", 8);
        setSymbolicIntValue("Login-Service", "TCP-Clear", 2);
        setSymbolicIntValue("Login-Service", "Rlogin", 1);
        setSymbolicIntValue("Login-Service", "X25-PAD", 5);
        setSymbolicIntValue("Login-Service", "X25-T3POS", 6);
        add("ARAP-Zone-Access", 72, 1);
        setSymbolicIntValue("ARAP-Zone-Access", "Zone-Filter-Exclusive", 4);
        setSymbolicIntValue("ARAP-Zone-Access", "Zone-Filter-Inclusive", 2);
        setSymbolicIntValue("ARAP-Zone-Access", "Default-Zone", 1);
        add("Digest-Response", 206, 4);
        add("ARAP-Security-Data", 74, 4);
        // Framed-Interface-Id, Framed-IPv6-Prefix, NAS-IPv6-Address, PKM-SAID and a few others
        // pass third arguments (4096, 1024, 512, 32768) used nowhere else in the standard block.
        // They are handed to add unchanged, like every other third argument here.
        add("Framed-Interface-Id", 96, 4096);
        add("ARAP-Features", 71, 2);
        // Tunnel-Client-Auth-Id is the first of the attributes flagged by setTunnel. Every
        // attribute flagged this way in this block was added with 33, 36 or 164 as its third
        // argument.
        add("Tunnel-Client-Auth-Id", 90, 36);
        // setTunnel takes the numeric code (90) rather than the name, so it must match the code
        // passed to add just above, not the string.
        setTunnel(90);
        // Framed-Management numbers its eight named values 1 through 8 with no gap. They are
        // registered in a shuffled order, which has no effect on the result.
        add("Framed-Management", 133, 1);
        setSymbolicIntValue("Framed-Management", "RCP", 7);
        setSymbolicIntValue("Framed-Management", "SFTP", 6);
        setSymbolicIntValue("Framed-Management", "FTP", 4);
        setSymbolicIntValue("Framed-Management", "Netconf", 3);
        setSymbolicIntValue("Framed-Management", "Web-Based", 2);
        setSymbolicIntValue("Framed-Management", "SNMP", 1);
        setSymbolicIntValue("Framed-Management", "SCP", 8);
        setSymbolicIntValue("Framed-Management", "TFTP", 5);
        add("Filter-Id", 11, 4);
        add("Framed-AppleTalk-Network", 38, 1);
        add("Tunnel-Server-Auth-Id", 91, 36);
        setTunnel(91);
        add("Acct-Delay-Time", 41, 1);
        add("Framed-AppleTalk-Zone", 39, 4);
        add("User-Name", 1, 4);
        add("Egress-VLANID", 56, 1);
        add("ARAP-Password", 70, 2);
        add("Framed-IPv6-Prefix", 97, 1024);
        add("Egress-VLAN-Name", 58, 4);
        add("ARAP-Security", 73, 1);
        add("Framed-MTU", 12, 1);
        add("User-Priority-Table", 59, 2);
        add("Login-LAT-Service", 34, 4);
        add("Extended-Location-Policy-Rules", 130, 2);
        add("Framed-Compression", 13, 1);
        setSymbolicIntValue("Framed-Compression", "None", 0);
        setSymbolicIntValue("Framed-Compression", "Van-Jacobson-TCP-IP", 1);
        setSymbolicIntValue("Framed-Compression", "Stac-LZS", 3);
        setSymbolicIntValue("Framed-Compression", "IPX-Header-Compression", 2);
        add("Login-LAT-Node", 35, 4);
        add("Acct-Status-Type", 40, 1);
        // Acct-Status-Type has thirteen names, covering 1 to 3 and 7 to 15. The values 4 to 6 have
        // no name, so they can be used only as raw integers.
        setSymbolicIntValue("Acct-Status-Type", "Tunnel-Link-Start", 12);
        setSymbolicIntValue("Acct-Status-Type", "Stop", 2);
        setSymbolicIntValue("Acct-Status-Type", "Failed", 15);
        setSymbolicIntValue("Acct-Status-Type", "Interim-Update", 3);
        setSymbolicIntValue("Acct-Status-Type", "Accounting-On", 7);
        setSymbolicIntValue("Acct-Status-Type", "Tunnel-Stop", 10);
        setSymbolicIntValue("Acct-Status-Type", "Accounting-Off", 8);
        setSymbolicIntValue("Acct-Status-Type", "Tunnel-Link-Stop", 13);
        setSymbolicIntValue("Acct-Status-Type", "Start", 1);
        setSymbolicIntValue("Acct-Status-Type", "Tunnel-Link-Reject", 14);
        // Alive is given value 3, the same value already given to Interim-Update a few lines
        // above. Two names therefore map to one integer for this attribute.
        setSymbolicIntValue("Acct-Status-Type", "Alive", 3);
        setSymbolicIntValue("Acct-Status-Type", "Tunnel-Start", 9);
        setSymbolicIntValue("Acct-Status-Type", "Tunnel-Reject", 11);
        add("EAP-Message", 79, 2);
        // User-Password is added with 68 as its third argument. The encryption type is then
        // attached separately by code on the next line.
        add("User-Password", 2, 68);
        // setEncryptionType is keyed by code 2, which must match the add above. User-Password
        // passes 64 here and Tunnel-Password later passes 128, the only two encryption types set
        // in this constructor.
        setEncryptionType(2, 64);
        add("Ingress-Filters", 57, 1);
        // Ingress-Filters uses Enabled = 1 and Disabled = 2, so there is no named zero. A raw 0
        // would have no symbolic form.
        setSymbolicIntValue("Ingress-Filters", "Enabled", 1);
        setSymbolicIntValue("Ingress-Filters", "Disabled", 2);
        add("Operator-Name", 126, 4);
        add("Proxy-State", 33, 2);
        add("Acct-Input-Octets", 42, 1);
        add("Login-LAT-Port", 63, 4);
        add("Location-Information", 127, 2);
        add("Connect-Info", 77, 4);
        add("Management-Policy-Id", 135, 4);
        add("Acct-Multi-Session-Id", 50, 4);
        add("Acct-Session-Time", 46, 1);
        add("Originating-Line-Info", 94, 4);
        add("Framed-AppleTalk-Link", 37, 1);
        add("Requested-Location-Info", 132, 1);
        // The Requested-Location-Info values are single bits: 1, 2, 4, 8, 16 and 32.
        // Civix-Location is 1 and None is 32, so no two names share a bit.
        setSymbolicIntValue("Requested-Location-Info", "Users-Location", 4);
        setSymbolicIntValue("Requested-Location-Info", "Future-Requests", 16);
        setSymbolicIntValue("Requested-Location-Info", "NAS-Location", 8);
        setSymbolicIntValue("Requested-Location-Info", "Geo-Location", 2);
        setSymbolicIntValue("Requested-Location-Info", "None", 32);
        setSymbolicIntValue("Requested-Location-Info", "Civix-Location", 1);
        add("NAS-IPv6-Address", 95, 512);
        // Tunnel-Password is the only attribute here that is both tunnel-flagged and given an
        // encryption type. Both follow calls are keyed by code 69, and its third argument is 164.
        add("Tunnel-Password", 69, 164);
        setTunnel(69);
        // The encryption type 128 is distinct from the 64 given to User-Password, so the two
        // password attributes are registered with different types.
        setEncryptionType(69, 128);
        add("Reply-Message", 18, 4);
        add("Location-Capable", 131, 1);
        // Location-Capable reuses the four lowest bit values of Requested-Location-Info (1, 2, 4,
        // 8) under the same four names, but it has no Future-Requests or None entry.
        setSymbolicIntValue("Location-Capable", "Users-Location", 4);
        setSymbolicIntValue("Location-Capable", "NAS-Location", 8);
        setSymbolicIntValue("Location-Capable", "Geo-Location", 2);
        setSymbolicIntValue("Location-Capable", "Civix-Location", 1);
        add("Acct-Link-Count", 51, 1);
        add("Port-Limit", 62, 1);
        add("Management-Privilege-Level", 136, 1);
        add("NAS-Port-Id", 87, 4);
        add("Login-LAT-Group", 36, 2);
        add("Acct-Session-Id", 44, 4);
        add("Framed-Pool", 88, 4);
        add("Tunnel-Client-Endpoint", 66, 36);
        setTunnel(66);
        add("Management-Transport-Protection", 134, 1);
        // Management-Transport-Protection names the values 1 to 3 with no entry for 0.
        setSymbolicIntValue("Management-Transport-Protection", "Integrity-Confidentiality-Protection", 3);
        setSymbolicIntValue("Management-Transport-Protection", "No-Protection", 1);
        setSymbolicIntValue("Management-Transport-Protection", "Integrity-Protection", 2);
        add("Acct-Tunnel-Connection", 68, 4);
        add("Digest-Attributes", 207, 2);
        add("Acct-Output-Gigawords", 53, 1);
        add("Callback-Number", 19, 4);
        add("NAS-Port", 5, 1);
        add("Acct-Authentic", 45, 1);
        // Acct-Authentic names 1 to 4, with RADIUS at 1 and Diameter at 4.
        setSymbolicIntValue("Acct-Authentic", "Remote", 3);
        setSymbolicIntValue("Acct-Authentic", "Local", 2);
        setSymbolicIntValue("Acct-Authentic", "Diameter", 4);
        setSymbolicIntValue("Acct-Authentic", "RADIUS", 1);
        add("Tunnel-Server-Endpoint", 67, 36);
        setTunnel(67);
        add("Login-IP-Host", 14, 16);
        add("PKM-Config-Settings", 139, 2);
        add("Framed-Protocol", 7, 1);
        // Framed-Protocol covers 1 to 7 and 9. The value 8 is skipped and has no name.
        setSymbolicIntValue("Framed-Protocol", "X.75-Synchronous", 6);
        setSymbolicIntValue("Framed-Protocol", "ARAP", 3);
        setSymbolicIntValue("Framed-Protocol", "GPRS-PDP-Context", 7);
        setSymbolicIntValue("Framed-Protocol", "PPTP", 9);
        setSymbolicIntValue("Framed-Protocol", "Gandalf-SLML", 4);
        setSymbolicIntValue("Framed-Protocol", "PPP", 1);
        setSymbolicIntValue("Framed-Protocol", "Xylogics-IPX-SLIP", 5);
        setSymbolicIntValue("Framed-Protocol", "SLIP", 2);
        add("Chargeable-User-Identity", 89, 4);
        add("Framed-IP-Netmask", 9, 16);
        add("Message-Authenticator", 80, 2);
        add("Calling-Station-Id", 31, 4);
        // PKM-SAID uses code 141 under the standard vendor. The ADSL-Forum block later adds a
        // different attribute with the same code 141, and the two are kept apart only by the
        // vendor selected when each is added.
        add("PKM-SAID", 141, 32768);
        add("Acct-Terminate-Cause", 49, 1);
        // Acct-Terminate-Cause is given twenty-two names covering every value from 1 to 22,
        // registered in no particular order.
        setSymbolicIntValue("Acct-Terminate-Cause", "Idle-Timeout", 4);
        setSymbolicIntValue("Acct-Terminate-Cause", "Port-Suspended", 14);
        setSymbolicIntValue("Acct-Terminate-Cause", "User-Error", 17);
        setSymbolicIntValue("Acct-Terminate-Cause", "Lost-Carrier", 2);
        setSymbolicIntValue("Acct-Terminate-Cause", "NAS-Error", 9);
        setSymbolicIntValue("Acct-Terminate-Cause", "Service-Unavailable", 15);
        setSymbolicIntValue("Acct-Terminate-Cause", "Host-Request", 18);
        setSymbolicIntValue("Acct-Terminate-Cause", "Reauthentication-Failure", 20);
        setSymbolicIntValue("Acct-Terminate-Cause", "Supplicant-Restart", 19);
        setSymbolicIntValue("Acct-Terminate-Cause", "Callback", 16);
        setSymbolicIntValue("Acct-Terminate-Cause", "Port-Unneeded", 12);
        setSymbolicIntValue("Acct-Terminate-Cause", "Port-Disabled", 22);
        setSymbolicIntValue("Acct-Terminate-Cause", "Lost-Service", 3);
        setSymbolicIntValue("Acct-Terminate-Cause", "Admin-Reboot", 7);
        setSymbolicIntValue("Acct-Terminate-Cause", "Session-Timeout", 5);
        setSymbolicIntValue("Acct-Terminate-Cause", "Port-Reinit", 21);
        setSymbolicIntValue("Acct-Terminate-Cause", "Admin-Reset", 6);
        setSymbolicIntValue("Acct-Terminate-Cause", "Port-Error", 8);
        setSymbolicIntValue("Acct-Terminate-Cause", "NAS-Request", 10);
        setSymbolicIntValue("Acct-Terminate-Cause", "Port-Preempted", 13);
        setSymbolicIntValue("Acct-Terminate-Cause", "User-Request", 1);
        setSymbolicIntValue("Acct-Terminate-Cause", "NAS-Reboot", 11);
        add("Framed-IP-Address", 8, 16);
        add("Called-Station-Id", 30, 4);
        add("CHAP-Password", 3, 2);
        add("Service-Type", 6, 1);
        // Service-Type names every value from 1 to 18. Framed-Management appears here as a value
        // name and, separately, as the name of attribute 133 above.
        setSymbolicIntValue("Service-Type", "IAPP-Register", 15);
        setSymbolicIntValue("Service-Type", "Framed-Management", 18);
        setSymbolicIntValue("Service-Type", "Voice", 12);
        setSymbolicIntValue("Service-Type", "IAPP-AP-Check", 16);
        setSymbolicIntValue("Service-Type", "Authorize-Only", 17);
        setSymbolicIntValue("Service-Type", "Callback-NAS-Prompt", 9);
        setSymbolicIntValue("Service-Type", "Callback-Login-User", 3);
        setSymbolicIntValue("Service-Type", "Callback-Administrative", 11);
        setSymbolicIntValue("Service-Type", "Call-Check", 10);
        setSymbolicIntValue("Service-Type", "Authenticate-Only", 8);
        setSymbolicIntValue("Service-Type", "Modem-Relay", 14);
        setSymbolicIntValue("Service-Type", "Framed-User", 2);
        setSymbolicIntValue("Service-Type", "Fax", 13);
        setSymbolicIntValue("Service-Type", "NAS-Prompt-User", 7);
        setSymbolicIntValue("Service-Type", "Callback-Framed-User", 4);
        setSymbolicIntValue("Service-Type", "Outbound-User", 5);
        setSymbolicIntValue("Service-Type", "Login-User", 1);
        setSymbolicIntValue("Service-Type", "Administrative-User", 6);
        add("CHAP-Challenge", 60, 2);
        add("Framed-IPv6-Pool", 100, 4);
        add("Acct-Output-Packets", 48, 1);
        add("Acct-Input-Gigawords", 52, 1);
        add("Tunnel-Private-Group-Id", 81, 36);
        setTunnel(81);
        add("NAS-IP-Address", 4, 16);
        add("PKM-CA-Cert", 138, 2);
        add("PKM-Cryptosuite-List", 140, 2);
        add("Prompt", 76, 1);
        setSymbolicIntValue("Prompt", "No-Echo", 0);
        setSymbolicIntValue("Prompt", "Echo", 1);
        add("Acct-Output-Octets", 43, 1);
        add("Idle-Timeout", 28, 1);
        add("NAS-Port-Type", 61, 1);
        // NAS-Port-Type is the largest enumeration in the standard block: 37 names covering 0
        // through 36 with no gaps, starting at Async = 0.
        setSymbolicIntValue("NAS-Port-Type", "PPPoEoA", 31);
        setSymbolicIntValue("NAS-Port-Type", "PPPoA", 30);
        setSymbolicIntValue("NAS-Port-Type", "Wireless-802.11", 19);
        setSymbolicIntValue("NAS-Port-Type", "xDSL", 16);
        setSymbolicIntValue("NAS-Port-Type", "Wireless-802.22", 29);
        setSymbolicIntValue("NAS-Port-Type", "IDSL", 14);
        setSymbolicIntValue("NAS-Port-Type", "ADSL-DMT", 13);
        setSymbolicIntValue("NAS-Port-Type", "ISDN-V110", 4);
        setSymbolicIntValue("NAS-Port-Type", "FDDI", 21);
        setSymbolicIntValue("NAS-Port-Type", "Wireless-XGP", 36);
        setSymbolicIntValue("NAS-Port-Type", "ISDN", 2);
        setSymbolicIntValue("NAS-Port-Type", "xPON", 35);
        setSymbolicIntValue("NAS-Port-Type", "Wireless-UMTS", 23);
        setSymbolicIntValue("NAS-Port-Type", "PPPoEoQinQ", 34);
        setSymbolicIntValue("NAS-Port-Type", "HDLC-Clear-Channel", 7);
        setSymbolicIntValue("NAS-Port-Type", "Async", 0);
        setSymbolicIntValue("NAS-Port-Type", "ADSL-CAP", 12);
        setSymbolicIntValue("NAS-Port-Type", "PPPoEoE", 32);
        setSymbolicIntValue("NAS-Port-Type", "Cable", 17);
        setSymbolicIntValue("NAS-Port-Type", "Sync", 1);
        setSymbolicIntValue("NAS-Port-Type", "PIAFS", 6);
        setSymbolicIntValue("NAS-Port-Type", "PPPoEoVLAN", 33);
        setSymbolicIntValue("NAS-Port-Type", "FTTP", 26);
        setSymbolicIntValue("NAS-Port-Type", "ISDN-V120", 3);
        setSymbolicIntValue("NAS-Port-Type", "Virtual", 5);
        setSymbolicIntValue("NAS-Port-Type", "Wireless-1X-EV", 24);
        setSymbolicIntValue("NAS-Port-Type", "Wireless-Other", 18);
        setSymbolicIntValue("NAS-Port-Type", "X.75", 9);
        setSymbolicIntValue("NAS-Port-Type", "SDSL", 11);
        setSymbolicIntValue("NAS-Port-Type", "X.25", 8);
        setSymbolicIntValue("NAS-Port-Type", "G.3-Fax", 10);
        setSymbolicIntValue("NAS-Port-Type", "Wireless-802.16", 27);
        setSymbolicIntValue("NAS-Port-Type", "Wireless-802.20", 28);
        setSymbolicIntValue("NAS-Port-Type", "IAPP", 25);
        setSymbolicIntValue("NAS-Port-Type", "Token-Ring", 20);
        setSymbolicIntValue("NAS-Port-Type", "Ethernet", 15);
        setSymbolicIntValue("NAS-Port-Type", "Wireless-CDMA2000", 22);
        // Delegated-IPv6-Prefix passes 1024, the same third argument as Framed-IPv6-Prefix above.
        add("Delegated-IPv6-Prefix", 123, 1024);
        add("Tunnel-Assignment-Id", 82, 36);
        setTunnel(82);
        add("PKM-Auth-Key", 143, 2);
        add("PKM-SS-Cert", 137, 2);
        add("Acct-Input-Packets", 47, 1);
        add("Class", 25, 2);
        // Tunnel-Medium-Type and Tunnel-Type are tunnel-flagged attributes added with 33 rather
        // than 36. Both are followed by symbolic values, which the other tunnel attributes have
        // none of.
        add("Tunnel-Medium-Type", 65, 33);
        setTunnel(65);
        setSymbolicIntValue("Tunnel-Medium-Type", "DecNet-IV", 13);
        setSymbolicIntValue("Tunnel-Medium-Type", "BBN-1822", 5);
        setSymbolicIntValue("Tunnel-Medium-Type", "F.69", 9);
        setSymbolicIntValue("Tunnel-Medium-Type", "E.163", 7);
        setSymbolicIntValue("Tunnel-Medium-Type", "Appletalk", 12);
        setSymbolicIntValue("Tunnel-Medium-Type", "E.164-NSAP", 15);
        setSymbolicIntValue("Tunnel-Medium-Type", "IPX", 11);
        setSymbolicIntValue("Tunnel-Medium-Type", "Banyan-Vines", 14);
        setSymbolicIntValue("Tunnel-Medium-Type", "IPv4", 1);
        // IP is given value 1, which IPv4 already holds on the line above. Either name therefore
        // resolves to 1.
        setSymbolicIntValue("Tunnel-Medium-Type", "IP", 1);
        setSymbolicIntValue("Tunnel-Medium-Type", "IPv6", 2);
        setSymbolicIntValue("Tunnel-Medium-Type", "E.164", 8);
        setSymbolicIntValue("Tunnel-Medium-Type", "IEEE-802", 6);
        setSymbolicIntValue("Tunnel-Medium-Type", "X.121", 10);
        setSymbolicIntValue("Tunnel-Medium-Type", "NSAP", 3);
        setSymbolicIntValue("Tunnel-Medium-Type", "HDLC", 4);
        // Tunnel-Type names 1 to 13 with no gap, from PPTP = 1 to VLAN = 13.
        add("Tunnel-Type", 64, 33);
        setTunnel(64);
        setSymbolicIntValue("Tunnel-Type", "AH", 6);
        setSymbolicIntValue("Tunnel-Type", "VLAN", 13);
        setSymbolicIntValue("Tunnel-Type", "MIN-IP", 8);
        setSymbolicIntValue("Tunnel-Type", "IP", 7);
        setSymbolicIntValue("Tunnel-Type", "ESP", 9);
        setSymbolicIntValue("Tunnel-Type", "VTP", 5);
        setSymbolicIntValue("Tunnel-Type", "PPTP", 1);
        setSymbolicIntValue("Tunnel-Type", "DVS", 11);
        setSymbolicIntValue("Tunnel-Type", "ATMP", 4);
        setSymbolicIntValue("Tunnel-Type", "IP-in-IP", 12);
        setSymbolicIntValue("Tunnel-Type", "L2F", 2);
        setSymbolicIntValue("Tunnel-Type", "L2TP", 3);
        setSymbolicIntValue("Tunnel-Type", "GRE", 10);
        // Vendor-Specific is added as a plain standard attribute with code 26. The vendor
        // attributes below are added under their own vendor ids rather than under this code.
        add("Vendor-Specific", 26, 2);
        add("Configuration-Token", 78, 4);
        add("Callback-Id", 20, 4);
        // Event-Timestamp is the only standard attribute here added with 8 as its third argument.
        add("Event-Timestamp", 55, 8);
        add("Basic-Location-Policy-Rules", 129, 2);
        add("PKM-SA-Descriptor", 142, 2);
        add("Session-Timeout", 27, 1);
        add("Location-Data", 128, 2);
        add("EAP-Key-Name", 102, 4);
        add("Framed-IPX-Network", 23, 16);
        add("Acct-Interim-Interval", 85, 1);
        add("Error-Cause", 101, 1);
        // Error-Cause values fall into three ranges: 201–202, 401–407 and 501–508. Every value
        // within each of those runs is named, for 17 names in total.
        setSymbolicIntValue("Error-Cause", "Administratively-Prohibited", 501);
        setSymbolicIntValue("Error-Cause", "Missing-Attribute", 402);
        setSymbolicIntValue("Error-Cause", "Invalid-Attribute-Value", 407);
        setSymbolicIntValue("Error-Cause", "Unsupported-Attribute", 401);
        setSymbolicIntValue("Error-Cause", "Invalid-EAP-Packet", 202);
        setSymbolicIntValue("Error-Cause", "Session-Context-Not-Found", 503);
        setSymbolicIntValue("Error-Cause", "Unsupported-Extension", 406);
        setSymbolicIntValue("Error-Cause", "Residual-Context-Removed", 201);
        setSymbolicIntValue("Error-Cause", "Multiple-Session-Selection-Unsupported", 508);
        setSymbolicIntValue("Error-Cause", "NAS-Identification-Mismatch", 403);
        setSymbolicIntValue("Error-Cause", "Invalid-Request", 404);
        setSymbolicIntValue("Error-Cause", "Proxy-Processing-Error", 505);
        setSymbolicIntValue("Error-Cause", "Unsupported-Service", 405);
        setSymbolicIntValue("Error-Cause", "Proxy-Request-Not-Routable", 502);
        setSymbolicIntValue("Error-Cause", "Resources-Unavailable", 506);
        setSymbolicIntValue("Error-Cause", "Session-Context-Not-Removable", 504);
        setSymbolicIntValue("Error-Cause", "Request-Initiated", 507);
        add("Framed-Route", 22, 4);
        add("Tunnel-Preference", 83, 33);
        setTunnel(83);
        add("ARAP-Challenge-Response", 84, 2);
        add("State", 24, 2);
        add("Acct-Tunnel-Packets-Lost", 86, 1);
        // Login-IPv6-Host is the last standard attribute. Everything above from the first add is
        // filed under UNKNOWN_VENDOR, because no other setVendorId call comes between them.
        add("Login-IPv6-Host", 98, 512);

        // Microsoft vendor attributes
        addVendor("Microsoft", Microsoft.VENDORID);
        // The addVendor call just above registers the name "Microsoft" with its id. setVendorId
        // then makes the following add calls belong to it, so codes such as 1 to 63 here do not
        // collide with the standard attributes of the same numbers.
        setVendorId(Microsoft.VENDORID);
        // Microsoft attribute codes run from 1 to 63 with some gaps, and they reuse the same set
        // of third-argument values seen in the standard block.
        add("MS-CHAP-NT-Enc-PW", 6, 2);
        add("MS-TSG-Device-Redirection", 63, 1);
        add("MS-Secondary-NBNS-Server", 31, 16);
        add("MS-MPPE-Encryption-Policy", 7, 2);
        add("MS-CHAP-CPW-2", 4, 2);
        add("MS-CHAP-Error", 2, 4);
        add("MS-Primary-DNS-Server", 28, 16);
        add("MS-User-IPv6-Address", 62, 512);
        add("MS-User-IPv4-Address", 61, 16);
        add("MS-CHAP-LM-Enc-PW", 5, 2);
        add("MS-Quarantine-Grace-Time", 46, 1);
        add("MS-Network-Access-Server-Type", 47, 1);
        // MS-Network-Access-Server-Type names 0 through 6, starting at Unspecified = 0.
        setSymbolicIntValue("MS-Network-Access-Server-Type", "Wireless-Access-Point", 4);
        setSymbolicIntValue("MS-Network-Access-Server-Type", "Unspecified", 0);
        setSymbolicIntValue("MS-Network-Access-Server-Type", "HRA", 5);
        setSymbolicIntValue("MS-Network-Access-Server-Type", "Terminal-Server-Gateway", 1);
        setSymbolicIntValue("MS-Network-Access-Server-Type", "HCAP-Server", 6);
        setSymbolicIntValue("MS-Network-Access-Server-Type", "DHCP-Server", 3);
        setSymbolicIntValue("MS-Network-Access-Server-Type", "Remote-Access-Server", 2);
        add("MS-IPv6-Remediation-Servers", 53, 2);
        add("MS-Link-Utilization-Threshold", 14, 1);
        add("MS-AFW-Zone", 48, 1);
        // The three MS-AFW-Zone names include the attribute's own name as a prefix and map to 1, 2
        // and 3.
        setSymbolicIntValue("MS-AFW-Zone", "MS-AFW-Zone-Protected-Policy", 3);
        setSymbolicIntValue("MS-AFW-Zone", "MS-AFW-Zone-Unprotected-Policy", 2);
        setSymbolicIntValue("MS-AFW-Zone", "MS-AFW-Zone-Boundary-Policy", 1);
        add("MS-Primary-NBNS-Server", 30, 16);
        add("MS-Link-Drop-Time-Limit", 15, 1);
        add("MS-BAP-Usage", 13, 1);
        // MS-BAP-Usage names 0 (Not-Allowed), 1 (Allowed) and 2 (Required).
        setSymbolicIntValue("MS-BAP-Usage", "Required", 2);
        setSymbolicIntValue("MS-BAP-Usage", "Not-Allowed", 0);
        setSymbolicIntValue("MS-BAP-Usage", "Allowed", 1);
        add("MS-CHAP-CPW-1", 3, 2);
        add("MS-RAS-Correlation", 56, 2);
        add("MS-MPPE-Recv-Key", 17, 2);
        add("MS-Quarantine-IPFilter", 36, 2);
        add("MS-MPPE-Send-Key", 16, 2);
        add("MS-RAS-Version", 18, 4);
        add("MS-Old-ARAP-Password", 19, 2);
        add("MS-Quarantine-User-Class", 44, 4);
        add("MS-RNAP-Not-Quarantine-Capable", 54, 1);
        // In this mapping SoH-Not-Sent is 1 and SoH-Sent is 0, so the non-zero value is the "not
        // sent" case.
        setSymbolicIntValue("MS-RNAP-Not-Quarantine-Capable", "SoH-Not-Sent", 1);
        setSymbolicIntValue("MS-RNAP-Not-Quarantine-Capable", "SoH-Sent", 0);
        add("MS-CHAP-Domain", 10, 4);
        add("MS-HCAP-User-Groups", 58, 4);
        add("MS-Acct-Auth-Type", 23, 1);
        // MS-Acct-Auth-Type names 1 to 5, from PAP = 1 to EAP = 5.
        setSymbolicIntValue("MS-Acct-Auth-Type", "MS-CHAP-1", 3);
        setSymbolicIntValue("MS-Acct-Auth-Type", "EAP", 5);
        setSymbolicIntValue("MS-Acct-Auth-Type", "PAP", 1);
        setSymbolicIntValue("MS-Acct-Auth-Type", "CHAP", 2);
        setSymbolicIntValue("MS-Acct-Auth-Type", "MS-CHAP-2", 4);
        add("MS-Quarantine-Session-Timeout", 37, 1);
        add("MS-HCAP-Location-Group-Name", 59, 4);
        add("MS-IPv4-Remediation-Servers", 52, 2);
        add("MS-Quarantine-State", 45, 1);
        // MS-Quarantine-State uses 0 for Full-Access, 1 for Quarantine and 2 for Probation.
        setSymbolicIntValue("MS-Quarantine-State", "Quarantine", 1);
        setSymbolicIntValue("MS-Quarantine-State", "Probation", 2);
        setSymbolicIntValue("MS-Quarantine-State", "Full-Access", 0);
        add("MS-Machine-Name", 50, 4);
        add("MS-RAS-Client-Version", 35, 4);
        add("MS-Extended-Quarantine-State", 57, 1);
        // MS-Extended-Quarantine-State names 1 to 4 and has no entry for 0.
        setSymbolicIntValue("MS-Extended-Quarantine-State", "Unknown", 3);
        setSymbolicIntValue("MS-Extended-Quarantine-State", "Infected", 2);
        setSymbolicIntValue("MS-Extended-Quarantine-State", "No-Data", 4);
        setSymbolicIntValue("MS-Extended-Quarantine-State", "Transition", 1);
        add("MS-Filter", 22, 2);
        add("MS-IPv6-Filter", 51, 2);
        add("MS-RAS-Vendor", 9, 1);
        add("MS-MPPE-Encryption-Types", 8, 2);
        add("MS-New-ARAP-Password", 20, 2);
        add("MS-RAS-Client-Name", 34, 4);
        add("MS-CHAP-Response", 1, 2);
        add("MS-CHAP-MPPE-Keys", 12, 2);
        add("MS-CHAP-Challenge", 11, 2);
        add("MS-Quarantine-SOH", 55, 2);
        add("MS-Acct-EAP-Type", 24, 1);
        // MS-Acct-EAP-Type names only 4, 5, 6 and 13. Any other EAP type value stays a bare
        // integer.
        setSymbolicIntValue("MS-Acct-EAP-Type", "TLS", 13);
        setSymbolicIntValue("MS-Acct-EAP-Type", "OTP", 5);
        setSymbolicIntValue("MS-Acct-EAP-Type", "Generic-Token-Card", 6);
        setSymbolicIntValue("MS-Acct-EAP-Type", "MD5", 4);
        add("MS-CHAP2-Response", 25, 2);
        add("MS-Service-Class", 42, 4);
        add("MS-AFW-Protection-Level", 49, 1);
        // MS-AFW-Protection-Level names only 1 and 2.
        setSymbolicIntValue("MS-AFW-Protection-Level", "HECP-Response-Sign-And-Encrypt", 2);
        setSymbolicIntValue("MS-AFW-Protection-Level", "HECP-Response-Sign-Only", 1);
        add("MS-ARAP-PW-Change-Reason", 21, 1);
        // MS-ARAP-PW-Change-Reason names 1 through 4.
        setSymbolicIntValue("MS-ARAP-PW-Change-Reason", "Admin-Requires-Password-Change", 3);
        setSymbolicIntValue("MS-ARAP-PW-Change-Reason", "Just-Change-Password", 1);
        setSymbolicIntValue("MS-ARAP-PW-Change-Reason", "Expired-Password", 2);
        setSymbolicIntValue("MS-ARAP-PW-Change-Reason", "Password-Too-Short", 4);
        add("MS-HCAP-User-Name", 60, 4);
        add("MS-CHAP2-Success", 26, 2);
        add("MS-Secondary-DNS-Server", 29, 16);
        add("MS-Identity-Type", 41, 1);
        // MS-Identity-Type names 1 (Machine-Health-Check) and 2 (Ignore-User-Lookup-Failure).
        setSymbolicIntValue("MS-Identity-Type", "Ignore-User-Lookup-Failure", 2);
        setSymbolicIntValue("MS-Identity-Type", "Machine-Health-Check", 1);
        add("MS-CHAP2-CPW", 27, 2);
        add("MS-User-Security-Identity", 40, 4);

        // ADSL Forum vendor and attributes
        addVendor("ADSL-Forum", 3561);
        // The ADSL-Forum vendor is registered by addVendor just above with the literal id 3561,
        // rather than a constant like Microsoft.VENDORID. The same literal must then be given to
        // setVendorId so that the following attributes are filed under it.
        setVendorId(3561);
        // This attribute reuses code 141, the same code as the standard PKM-SAID. It is distinct
        // only because vendor 3561 is selected at this point.
        add("Maximum-Interleaving-Delay-Downstream", 141, 1);
        add("Access-Loop-Encapsulation", 144, 2);
        // IWF-Session uses code 252, well above the 1, 2 and 129–144 range used by the other
        // ADSL-Forum attributes.
        add("IWF-Session", 252, 2);
        // The two ADSL-Agent attributes use the low codes 1 and 2, and every other attribute in
        // this block except IWF-Session sits in 129–144.
        add("ADSL-Agent-Circuit-Id", 1, 4);
        add("Actual-Interleaving-Delay-Downstream", 142, 1);
        add("Minimum-Data-Rate-Downstream-Low-Power", 138, 1);
        add("Maximum-Interleaving-Delay-Upstream", 139, 1);
        add("ADSL-Agent-Remote-Id", 2, 4);
        add("Actual-Data-Rate-Upstream", 129, 1);
        add("Attainable-Data-Rate-Downstream", 134, 1);
        add("Minimum-Data-Rate-Upstream-Low-Power", 137, 1);
        add("Maximum-Data-Rate-Downstream", 136, 1);
        add("Maximum-Data-Rate-Upstream", 135, 1);
        add("Minimum-Data-Rate-Downstream", 132, 1);
        add("Actual-Interleaving-Delay-Upstream", 140, 1);
        add("Attainable-Data-Rate-Upstream", 133, 1);
        add("Actual-Data-Rate-Downstream", 130, 1);
        add("Minimum-Data-Rate-Upstream", 131, 1);
        // Switching back to UNKNOWN_VENDOR returns the vendor selection to the value used for the
        // standard block. Without it, the instance would be left with 3561 selected after
        // construction.
        setVendorId(DictionaryRegistry.UNKNOWN_VENDOR);
    }
}
