/*
 * Builds a vendor-specific RADIUS dictionary out of integer constants and the inherited
 * RADIUSDictionary registration calls. The constants hold the vendor ID (9), 91 attribute codes,
 * and 25 named values for the disconnect-cause attribute. The constructor first sets the inherited
 * vendor ID to 0 and binds the name "Cisco" to 9. It then sets the vendor ID to 9, adds each
 * attribute by name, code and a type number of 1 or 4, and names the disconnect-cause values.
 * Finally it sets the vendor ID back to 0. Callers can refer to codes through the public
 * constants, so each constant and its dictionary string must stay paired exactly as the
 * constructor pairs them.
 */
package com.brilafen.radclient4.attributes;

import com.brilafen.radclient4.dictionary.RADIUSDictionary;

/**
 * The class declares only static final constants and a constructor, so every piece of per-instance
 * state lives in RADIUSDictionary and is changed only through the inherited calls the constructor
 * makes.
 */
public class Cisco extends RADIUSDictionary {

    /**
     * The constructor uses this value twice: as the number bound to the vendor name "Cisco", and
     * as the vendor ID in effect while the attributes are added. Changing it here keeps both uses
     * in step.
     */
    public static final int VENDORID=9;

    //Attribute codes
    public static final int Cisco_AVPair                         = 1;
    public static final int Cisco_NAS_Port                       = 2;
    public static final int Cisco_Fax_Account_Id_Origin          = 3;
    public static final int Cisco_Fax_Msg_Id                     = 4;
    public static final int Cisco_Fax_Pages                      = 5;
    public static final int Cisco_Fax_Coverpage_Flag             = 6;
    public static final int Cisco_Fax_Modem_Time                 = 7;
    public static final int Cisco_Fax_Connect_Speed              = 8;
    public static final int Cisco_Fax_Recipient_Count            = 9;
    public static final int Cisco_Fax_Process_Abort_Flag         = 10;
    public static final int Cisco_Fax_Dsn_Address                = 11;
    public static final int Cisco_Fax_Dsn_Flag                   = 12;
    public static final int Cisco_Fax_Mdn_Address                = 13;
    public static final int Cisco_Fax_Mdn_Flag                   = 14;
    public static final int Cisco_Fax_Auth_Status                = 15;
    public static final int Cisco_Email_Server_Address           = 16;
    public static final int Cisco_Email_Server_Ack_Flag          = 17;
    public static final int Cisco_Gateway_Id                     = 18;
    public static final int Cisco_Call_Type                      = 19;
    public static final int Cisco_Port_Used                      = 20;
    public static final int Cisco_Abort_Cause                    = 21;
    /**
     * Code 22 has no constant; the list jumps from Cisco_Abort_Cause at 21 to 23. No two attribute
     * constants here share a code, and a new constant should take a free number to keep it that
     * way.
     */
    public static final int h323_remote_address                  = 23;
    public static final int h323_conf_id                         = 24;
    public static final int h323_setup_time                      = 25;
    public static final int h323_call_origin                     = 26;
    public static final int h323_call_type                       = 27;
    public static final int h323_connect_time                    = 28;
    public static final int h323_disconnect_time                 = 29;
    public static final int h323_disconnect_cause                = 30;
    public static final int h323_voice_quality                   = 31;
    /**
     * Codes 32, 34 and 36 are also skipped, so the h323 and policy codes between 23 and 38 are not
     * contiguous.
     */
    public static final int h323_gw_id                           = 33;
    public static final int h323_incoming_conf_id                = 35;
    public static final int Cisco_Policy_Up                      = 37;
    public static final int Cisco_Policy_Down                    = 38;
    /**
     * After 38 the codes jump to 100, and this block runs from 100 to 117 without gaps.
     */
    public static final int sip_conf_id                          = 100;
    public static final int h323_credit_amount                   = 101;
    public static final int h323_credit_time                     = 102;
    public static final int h323_return_code                     = 103;
    public static final int h323_prompt_id                       = 104;
    public static final int h323_time_and_day                    = 105;
    public static final int h323_redirect_number                 = 106;
    public static final int h323_preferred_lang                  = 107;
    public static final int h323_redirect_ip_address             = 108;
    public static final int h323_billing_model                   = 109;
    public static final int h323_currency                        = 110;
    public static final int subscriber                           = 111;
    public static final int gw_rxd_cdn                           = 112;
    public static final int gw_final_xlated_cdn                  = 113;
    public static final int remote_media_address                 = 114;
    public static final int release_source                       = 115;
    public static final int gw_rxd_cgn                           = 116;
    public static final int gw_final_xlated_cgn                  = 117;
    /**
     * The lowercase constants from 141 to 150 are registered under the same words with hyphens in
     * place of underscores. For example, call_id becomes "call-id" and sip_hdr becomes "sip-hdr".
     */
    public static final int call_id                              = 141;
    public static final int session_protocol                     = 142;
    public static final int method                               = 143;
    public static final int prev_hop_via                         = 144;
    public static final int prev_hop_ip                          = 145;
    public static final int incoming_req_uri                     = 146;
    public static final int outgoing_req_uri                     = 147;
    public static final int next_hop_ip                          = 148;
    public static final int next_hop_dn                          = 149;
    public static final int sip_hdr                              = 150;
    /**
     * Every code from 1 to 150 is added with type number 4. From 187 upward most codes are added
     * with 1; the exceptions are 217 and 249 to 253, which take 4.
     */
    public static final int Cisco_Multilink_ID                   = 187;
    public static final int Cisco_Num_In_Multilink               = 188;
    public static final int Cisco_Pre_Input_Octets               = 190;
    public static final int Cisco_Pre_Output_Octets              = 191;
    public static final int Cisco_Pre_Input_Packets              = 192;
    public static final int Cisco_Pre_Output_Packets             = 193;
    public static final int Cisco_Maximum_Time                   = 194;
    public static final int Cisco_Disconnect_Cause               = 195;
    public static final int Cisco_Data_Rate                      = 197;
    public static final int Cisco_PreSession_Time                = 198;
    public static final int Cisco_PW_Lifetime                    = 208;
    public static final int Cisco_IP_Direct                      = 209;
    public static final int Cisco_PPP_VJ_Slot_Comp               = 210;
    public static final int Cisco_PPP_Async_Map                  = 212;
    public static final int Cisco_IP_Pool_Definition             = 217;
    public static final int Cisco_Assign_IP_Pool                 = 218;
    public static final int Cisco_Route_IP                       = 228;
    public static final int Cisco_Link_Compression               = 233;
    public static final int Cisco_Target_Util                    = 234;
    public static final int Cisco_Maximum_Channels               = 235;
    public static final int Cisco_Data_Filter                    = 242;
    public static final int Cisco_Call_Filter                    = 243;
    public static final int Cisco_Idle_Limit                     = 244;
    public static final int Cisco_Subscriber_Password            = 249;
    public static final int Cisco_Account_Info                   = 250;
    public static final int Cisco_Service_Info                   = 251;
    public static final int Cisco_Command_Code                   = 252;
    public static final int Cisco_Control_Info                   = 253;
    /**
     * Cisco_Xmit_Rate is the highest code, so all attribute codes in this class fall between 1 and
     * 255.
     */
    public static final int Cisco_Xmit_Rate                      = 255;


    //Value codes
    //Cisco_Disconnect_Cause
    public static final int Cisco_Disconnect_Cause_Idle_Timeout                         = 21;
    /**
     * These numbers are values of Cisco-Disconnect-Cause, not attribute codes. Idle_Timeout at 21
     * has nothing to do with Cisco_Abort_Cause, which also happens to be 21. The list is not in
     * numeric order.
     */
    public static final int Cisco_Disconnect_Cause_Control_C_Detected                   = 27;
    public static final int Cisco_Disconnect_Cause_Lost_Carrier                         = 11;
    public static final int Cisco_Disconnect_Cause_User_Ends_Session                    = 20;
    public static final int Cisco_Disconnect_Cause_Failed_PPP_LCP_Negotiation           = 41;
    public static final int Cisco_Disconnect_Cause_Failed_PPP_PAP_Auth_Fail             = 42;
    public static final int Cisco_Disconnect_Cause_Exit_Raw_TCP                         = 24;
    public static final int Cisco_Disconnect_Cause_PPP_Closed_Event                     = 46;
    public static final int Cisco_Disconnect_Cause_Raw_TCP_Disabled                     = 26;
    public static final int Cisco_Disconnect_Cause_CLID_Authentication_Failure          = 4;
    public static final int Cisco_Disconnect_Cause_Invalid_Protocol                     = 120;
    public static final int Cisco_Disconnect_Cause_Failed_PPP_CHAP_Auth                 = 43;
    public static final int Cisco_Disconnect_Cause_PPP_Remote_Terminate                 = 45;
    public static final int Cisco_Disconnect_Cause_Password_Fail                        = 25;
    /**
     * Unknown at 2 is the lowest disconnect-cause value, and Invalid_Protocol at 120 is the
     * highest, so the values span 2 to 120 with many gaps.
     */
    public static final int Cisco_Disconnect_Cause_Unknown                              = 2;
    public static final int Cisco_Disconnect_Cause_Failed_PPP_Remote_Auth               = 44;
    public static final int Cisco_Disconnect_Cause_No_Carrier                           = 10;
    /**
     * Values 100, 101 and 102 form the only run of three consecutive disconnect-cause values above
     * 46.
     */
    public static final int Cisco_Disconnect_Cause_Session_Timeout                      = 100;
    public static final int Cisco_Disconnect_Cause_Session_Failed_Security              = 101;
    public static final int Cisco_Disconnect_Cause_No_Detected_Result_Codes             = 12;
    public static final int Cisco_Disconnect_Cause_Session_End_Callback                 = 102;
    public static final int Cisco_Disconnect_Cause_Timeout_PPP_LCP                      = 40;
    public static final int Cisco_Disconnect_Cause_EXEC_Program_Destroyed               = 28;
    public static final int Cisco_Disconnect_Cause_No_Remote_IP_Addr                    = 23;
    public static final int Cisco_Disconnect_Cause_Exit_Telnet_Session                  = 22;


    /**
     * The call order is: set vendor ID 0, bind the vendor name, set vendor ID 9, make every add
     * and setSymbolicIntValue call, then set vendor ID 0 again. All registrations therefore run
     * while 9 is the inherited vendor ID.
     */
    public Cisco () {
        // Sets the inherited vendor ID to 0 before the vendor name is registered. This is the same
        // value the constructor restores at its end.
        setVendorId(0);
        // Binds the name "Cisco" to VENDORID through the inherited addVendor, ahead of any
        // attribute registration.
        this.addVendor("Cisco",VENDORID);
        // This class declares no setVendorId of its own, so this super call and the earlier
        // unqualified call reach the same inherited method. From here on, 9 is the vendor ID in
        // effect.
        super.setVendorId(VENDORID);

        // Each add passes the dictionary name, the code constant and a type number, which is
        // always 1 or 4 in this constructor. All 91 attribute constants are added exactly once, in
        // an order unrelated to their codes.
        add("Cisco-Command-Code", Cisco_Command_Code, 4);
        add("release-source", release_source, 4);
        // Cisco-IP-Pool-Definition at 217 is one of the few codes above 187 added with type 4
        // rather than 1.
        add("Cisco-IP-Pool-Definition", Cisco_IP_Pool_Definition, 4);
        add("h323-call-origin", h323_call_origin, 4);
        add("Cisco-Fax-Dsn-Address", Cisco_Fax_Dsn_Address, 4);
        add("h323-return-code", h323_return_code, 4);
        add("h323-redirect-ip-address", h323_redirect_ip_address, 4);
        add("Cisco-Fax-Dsn-Flag", Cisco_Fax_Dsn_Flag, 4);
        add("Cisco-Abort-Cause", Cisco_Abort_Cause, 4);
        // Cisco-Assign-IP-Pool at 218 is the first add in this sequence to pass type number 1.
        add("Cisco-Assign-IP-Pool", Cisco_Assign_IP_Pool, 1);
        add("Cisco-Fax-Coverpage-Flag", Cisco_Fax_Coverpage_Flag, 4);
        add("h323-call-type", h323_call_type, 4);
        add("outgoing-req-uri", outgoing_req_uri, 4);
        add("h323-credit-time", h323_credit_time, 4);
        add("h323-connect-time", h323_connect_time, 4);
        add("Cisco-Fax-Modem-Time", Cisco_Fax_Modem_Time, 4);
        add("h323-incoming-conf-id", h323_incoming_conf_id, 4);
        add("h323-redirect-number", h323_redirect_number, 4);
        // Cisco-AVPair carries code 1, the lowest attribute code in the class, and is added with
        // type 4 like every code up to 150.
        add("Cisco-AVPair", Cisco_AVPair, 4);
        add("gw-rxd-cdn", gw_rxd_cdn, 4);
        add("Cisco-Service-Info", Cisco_Service_Info, 4);
        add("Cisco-Route-IP", Cisco_Route_IP, 1);
        add("next-hop-dn", next_hop_dn, 4);
        add("h323-time-and-day", h323_time_and_day, 4);
        add("h323-gw-id", h323_gw_id, 4);
        add("call-id", call_id, 4);
        // Cisco-Disconnect-Cause is added right before its named values. The setSymbolicIntValue
        // calls that follow address it by this exact string, so the name here and the first
        // argument below must match character for character.
        add("Cisco-Disconnect-Cause", Cisco_Disconnect_Cause, 1);
        // Each call attaches a symbolic name to one value constant of the attribute named in the
        // first argument. For example, "Idle-Timeout" maps to 21. Every one of the 25 value
        // constants is mapped exactly once.
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Idle-Timeout", Cisco_Disconnect_Cause_Idle_Timeout);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Control-C-Detected", Cisco_Disconnect_Cause_Control_C_Detected);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Lost-Carrier", Cisco_Disconnect_Cause_Lost_Carrier);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "User-Ends-Session", Cisco_Disconnect_Cause_User_Ends_Session);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-LCP-Negotiation", Cisco_Disconnect_Cause_Failed_PPP_LCP_Negotiation);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-PAP-Auth-Fail", Cisco_Disconnect_Cause_Failed_PPP_PAP_Auth_Fail);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Exit-Raw-TCP", Cisco_Disconnect_Cause_Exit_Raw_TCP);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "PPP-Closed-Event", Cisco_Disconnect_Cause_PPP_Closed_Event);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Raw-TCP-Disabled", Cisco_Disconnect_Cause_Raw_TCP_Disabled);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "CLID-Authentication-Failure", Cisco_Disconnect_Cause_CLID_Authentication_Failure);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Invalid-Protocol", Cisco_Disconnect_Cause_Invalid_Protocol);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-CHAP-Auth", Cisco_Disconnect_Cause_Failed_PPP_CHAP_Auth);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "PPP-Remote-Terminate", Cisco_Disconnect_Cause_PPP_Remote_Terminate);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Password-Fail", Cisco_Disconnect_Cause_Password_Fail);
        // "Unknown" maps to 2, the smallest value in the set.
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Unknown", Cisco_Disconnect_Cause_Unknown);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Failed-PPP-Remote-Auth", Cisco_Disconnect_Cause_Failed_PPP_Remote_Auth);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "No-Carrier", Cisco_Disconnect_Cause_No_Carrier);
        // "Session-Timeout" maps to 100, the start of the 100 to 102 run of values.
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Session-Timeout", Cisco_Disconnect_Cause_Session_Timeout);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Session-Failed-Security", Cisco_Disconnect_Cause_Session_Failed_Security);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "No-Detected-Result-Codes", Cisco_Disconnect_Cause_No_Detected_Result_Codes);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Session-End-Callback", Cisco_Disconnect_Cause_Session_End_Callback);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Timeout-PPP-LCP", Cisco_Disconnect_Cause_Timeout_PPP_LCP);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "EXEC-Program-Destroyed", Cisco_Disconnect_Cause_EXEC_Program_Destroyed);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "No-Remote-IP-Addr", Cisco_Disconnect_Cause_No_Remote_IP_Addr);
        setSymbolicIntValue("Cisco-Disconnect-Cause", "Exit-Telnet-Session", Cisco_Disconnect_Cause_Exit_Telnet_Session);
        // Ordinary attribute registration resumes here. Cisco-Idle-Limit at 244 is added with type
        // 1.
        add("Cisco-Idle-Limit", Cisco_Idle_Limit, 1);
        add("Cisco-Control-Info", Cisco_Control_Info, 4);
        // Cisco-Subscriber-Password at 249 is added with type 4, like the other codes from 249 to
        // 253.
        add("Cisco-Subscriber-Password", Cisco_Subscriber_Password, 4);
        add("Cisco-Fax-Pages", Cisco_Fax_Pages, 4);
        add("Cisco-Link-Compression", Cisco_Link_Compression, 1);
        add("Cisco-Email-Server-Address", Cisco_Email_Server_Address, 4);
        add("Cisco-Data-Filter", Cisco_Data_Filter, 1);
        add("h323-voice-quality", h323_voice_quality, 4);
        add("Cisco-Multilink-ID", Cisco_Multilink_ID, 1);
        add("h323-preferred-lang", h323_preferred_lang, 4);
        // Cisco-NAS-Port carries code 2 and is added with type 4.
        add("Cisco-NAS-Port", Cisco_NAS_Port, 4);
        add("gw-final-xlated-cdn", gw_final_xlated_cdn, 4);
        add("Cisco-Pre-Output-Octets", Cisco_Pre_Output_Octets, 1);
        add("Cisco-Call-Filter", Cisco_Call_Filter, 1);
        add("Cisco-Email-Server-Ack-Flag", Cisco_Email_Server_Ack_Flag, 4);
        add("Cisco-Account-Info", Cisco_Account_Info, 4);
        add("Cisco-IP-Direct", Cisco_IP_Direct, 1);
        add("incoming-req-uri", incoming_req_uri, 4);
        add("session-protocol", session_protocol, 4);
        add("Cisco-Fax-Account-Id-Origin", Cisco_Fax_Account_Id_Origin, 4);
        add("h323-credit-amount", h323_credit_amount, 4);
        add("Cisco-Fax-Msg-Id", Cisco_Fax_Msg_Id, 4);
        add("h323-disconnect-time", h323_disconnect_time, 4);
        add("Cisco-Gateway-Id", Cisco_Gateway_Id, 4);
        add("prev-hop-ip", prev_hop_ip, 4);
        add("gw-rxd-cgn", gw_rxd_cgn, 4);
        add("Cisco-Fax-Auth-Status", Cisco_Fax_Auth_Status, 4);
        add("sip-conf-id", sip_conf_id, 4);
        add("Cisco-Policy-Up", Cisco_Policy_Up, 4);
        add("Cisco-Fax-Recipient-Count", Cisco_Fax_Recipient_Count, 4);
        add("Cisco-Pre-Input-Octets", Cisco_Pre_Input_Octets, 1);
        add("remote-media-address", remote_media_address, 4);
        add("Cisco-Pre-Output-Packets", Cisco_Pre_Output_Packets, 1);
        add("Cisco-Fax-Mdn-Address", Cisco_Fax_Mdn_Address, 4);
        add("h323-disconnect-cause", h323_disconnect_cause, 4);
        add("gw-final-xlated-cgn", gw_final_xlated_cgn, 4);
        add("Cisco-Data-Rate", Cisco_Data_Rate, 1);
        add("sip-hdr", sip_hdr, 4);
        add("Cisco-Maximum-Channels", Cisco_Maximum_Channels, 1);
        add("prev-hop-via", prev_hop_via, 4);
        // The dictionary name here is the bare word "method", taken unchanged from the constant
        // name because it has no underscore to turn into a hyphen.
        add("method", method, 4);
        add("Cisco-Fax-Connect-Speed", Cisco_Fax_Connect_Speed, 4);
        add("subscriber", subscriber, 4);
        add("Cisco-Target-Util", Cisco_Target_Util, 1);
        add("h323-prompt-id", h323_prompt_id, 4);
        // Cisco-Xmit-Rate is added with code 255, the upper end of the code range.
        add("Cisco-Xmit-Rate", Cisco_Xmit_Rate, 1);
        add("next-hop-ip", next_hop_ip, 4);
        add("Cisco-Num-In-Multilink", Cisco_Num_In_Multilink, 1);
        add("Cisco-Fax-Process-Abort-Flag", Cisco_Fax_Process_Abort_Flag, 4);
        add("Cisco-Policy-Down", Cisco_Policy_Down, 4);
        add("Cisco-Maximum-Time", Cisco_Maximum_Time, 1);
        add("h323-remote-address", h323_remote_address, 4);
        add("Cisco-PPP-VJ-Slot-Comp", Cisco_PPP_VJ_Slot_Comp, 1);
        add("Cisco-PreSession-Time", Cisco_PreSession_Time, 1);
        add("Cisco-Port-Used", Cisco_Port_Used, 4);
        add("Cisco-Call-Type", Cisco_Call_Type, 4);
        add("h323-conf-id", h323_conf_id, 4);
        add("h323-billing-model", h323_billing_model, 4);
        add("h323-setup-time", h323_setup_time, 4);
        add("Cisco-Fax-Mdn-Flag", Cisco_Fax_Mdn_Flag, 4);
        add("Cisco-Pre-Input-Packets", Cisco_Pre_Input_Packets, 1);
        add("h323-currency", h323_currency, 4);
        add("Cisco-PPP-Async-Map", Cisco_PPP_Async_Map, 1);
        // Cisco-PW-Lifetime is the last add. After it no attribute or value is registered, so any
        // new attribute must be added before the vendor ID is reset below.
        add("Cisco-PW-Lifetime", Cisco_PW_Lifetime, 1);

        // Returns the inherited vendor ID to 0, the value it had before the vendor name was bound.
        // Any registration made on this object after construction therefore runs with 0 in effect,
        // not 9.
        super.setVendorId(0);
    }

}
