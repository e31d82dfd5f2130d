/*
 * Holds Cisco's RADIUS vendor id as int constants, together with the numeric codes of its
 * vendor-specific attributes and the enumerated values of its disconnect-cause attribute. Nothing
 * here is computed or registered. CiscoDictionary reads only VENDORID from this class and passes
 * the attribute codes and cause values as literals of the same numbers. A number changed here must
 * therefore be changed there too, or the constants and the dictionary's lookups will disagree.
 */
package com.brilafen.radclient4.dictionary;

/**
 * This class stores the CISCO vendor-specific constants.
 */
public class Cisco {

	// Tag = 26 (vendor-specific), vendorID should be (VENDORID)
	public static final int	VENDORID									= 9;

	/**
	 * Attribute codes run from 1 up to 255, so each fits the single-octet vendor type of a
	 * vendor-specific attribute. Numbers absent from this list, such as 22, 32, 34 and 36, are
	 * simply not defined here.
	 */
	public static final int	Cisco_AVPair								= 1;

	public static final int	Cisco_NAS_Port								= 2;

	public static final int	Cisco_Fax_Account_Id_Origin					= 3;

	public static final int	Cisco_Fax_Msg_Id							= 4;

	public static final int	Cisco_Fax_Pages								= 5;

	public static final int	Cisco_Fax_Coverpage_Flag					= 6;

	public static final int	Cisco_Fax_Modem_Time						= 7;

	public static final int	Cisco_Fax_Connect_Speed						= 8;

	public static final int	Cisco_Fax_Recipient_Count					= 9;

	public static final int	Cisco_Fax_Process_Abort_Flag				= 10;

	public static final int	Cisco_Fax_Dsn_Address						= 11;

	public static final int	Cisco_Fax_Dsn_Flag							= 12;

	public static final int	Cisco_Fax_Mdn_Address						= 13;

	public static final int	Cisco_Fax_Mdn_Flag							= 14;

	public static final int	Cisco_Fax_Auth_Status						= 15;

	public static final int	Cisco_Email_Server_Address					= 16;

	public static final int	Cisco_Email_Server_Ack_Flag					= 17;

	public static final int	Cisco_Gateway_Id							= 18;

	public static final int	Cisco_Call_Type								= 19;

	public static final int	Cisco_Port_Used								= 20;

	public static final int	Cisco_Abort_Cause							= 21;

	/**
	 * The h323 codes are not contiguous: they run 23 to 31, then 33 and 35, with Cisco_Policy_Up
	 * and Cisco_Policy_Down at 37 and 38.
	 */
	public static final int	h323_remote_address							= 23;

	public static final int	h323_conf_id								= 24;

	public static final int	h323_setup_time								= 25;

	public static final int	h323_call_origin							= 26;

	public static final int	h323_call_type								= 27;

	public static final int	h323_connect_time							= 28;

	public static final int	h323_disconnect_time						= 29;

	public static final int	h323_disconnect_cause						= 30;

	public static final int	h323_voice_quality							= 31;

	public static final int	h323_gw_id									= 33;

	public static final int	h323_incoming_conf_id						= 35;

	public static final int	Cisco_Policy_Up								= 37;

	public static final int	Cisco_Policy_Down							= 38;

	/**
	 * Codes jump from 38 to 100 here. The two further lowercase-named blocks, 100 to 117 and 141
	 * to 150, appear in CiscoDictionary under hyphenated names such as sip-conf-id.
	 */
	public static final int	sip_conf_id									= 100;

	public static final int	h323_credit_amount							= 101;

	public static final int	h323_credit_time							= 102;

	public static final int	h323_return_code							= 103;

	public static final int	h323_prompt_id								= 104;

	public static final int	h323_time_and_day							= 105;

	public static final int	h323_redirect_number						= 106;

	public static final int	h323_preferred_lang							= 107;

	public static final int	h323_redirect_ip_address					= 108;

	public static final int	h323_billing_model							= 109;

	public static final int	h323_currency								= 110;

	public static final int	subscriber									= 111;

	public static final int	gw_rxd_cdn									= 112;

	public static final int	gw_final_xlated_cdn							= 113;

	public static final int	remote_media_address						= 114;

	public static final int	release_source								= 115;

	public static final int	gw_rxd_cgn									= 116;

	public static final int	gw_final_xlated_cgn							= 117;

	public static final int	call_id										= 141;

	public static final int	session_protocol							= 142;

	public static final int	method										= 143;

	public static final int	prev_hop_via								= 144;

	public static final int	prev_hop_ip									= 145;

	public static final int	incoming_req_uri							= 146;

	public static final int	outgoing_req_uri							= 147;

	public static final int	next_hop_ip									= 148;

	public static final int	next_hop_dn									= 149;

	public static final int	sip_hdr										= 150;

	public static final int	Cisco_Multilink_ID							= 187;

	public static final int	Cisco_Num_In_Multilink						= 188;

	public static final int	Cisco_Pre_Input_Octets						= 190;

	public static final int	Cisco_Pre_Output_Octets						= 191;

	public static final int	Cisco_Pre_Input_Packets						= 192;

	public static final int	Cisco_Pre_Output_Packets					= 193;

	public static final int	Cisco_Maximum_Time							= 194;

	/**
	 * Code 195 is the attribute whose integer values are the Cisco_Disconnect_Cause_* constants
	 * below. CiscoDictionary adds it with 1 as its third argument and then attaches those values
	 * by name.
	 */
	public static final int	Cisco_Disconnect_Cause						= 195;

	public static final int	Cisco_Data_Rate								= 197;

	public static final int	Cisco_PreSession_Time						= 198;

	public static final int	Cisco_PW_Lifetime							= 208;

	public static final int	Cisco_IP_Direct								= 209;

	public static final int	Cisco_PPP_VJ_Slot_Comp						= 210;

	public static final int	Cisco_PPP_Async_Map							= 212;

	public static final int	Cisco_IP_Pool_Definition					= 217;

	public static final int	Cisco_Assign_IP_Pool						= 218;

	public static final int	Cisco_Route_IP								= 228;

	public static final int	Cisco_Link_Compression						= 233;

	public static final int	Cisco_Target_Util							= 234;

	public static final int	Cisco_Maximum_Channels						= 235;

	public static final int	Cisco_Data_Filter							= 242;

	public static final int	Cisco_Call_Filter							= 243;

	public static final int	Cisco_Idle_Limit							= 244;

	public static final int	Cisco_Subscriber_Password					= 249;

	public static final int	Cisco_Account_Info							= 250;

	public static final int	Cisco_Service_Info							= 251;

	public static final int	Cisco_Command_Code							= 252;

	public static final int	Cisco_Control_Info							= 253;

	/**
	 * 255 is the largest value one octet can carry, which makes this the last possible code in the
	 * vendor's attribute space.
	 */
	public static final int	Cisco_Xmit_Rate								= 255;

	/**
	 * From here on the constants are values of the Cisco_Disconnect_Cause attribute, not attribute
	 * codes, so they may repeat attribute numbers. For example, 0x15 is 21, the same number as
	 * Cisco_Abort_Cause, but it means Idle-Timeout only inside attribute 195.
	 */
	public static final int	Cisco_Disconnect_Cause_Idle_Timeout			= 0x15;

	public static final int	Cisco_Disconnect_Cause_Control_C_Detected	= 0x1b;

	/**
	 * The hex literals mix upper and lower case digits. 0x0B is 11, the value CiscoDictionary maps
	 * to Lost-Carrier.
	 */
	public static final int	Cisco_Disconnect_Cause_Lost_Carrier			= 0x0B;

	public static final int	Cisco_Disconnect_Cause_User_Ends_Session	= 0x14;

	public static final int	Cisco_Disconnect_Cause_Failed_PPP_LCP_Negotiation	= 0x29;

	public static final int	Cisco_Disconnect_Cause_Failed_PPP_PAP_Auth_Fail	= 0x2A;

	public static final int	Cisco_Disconnect_Cause_Exit_Raw_TCP			= 0x18;

	public static final int	Cisco_Disconnect_Cause_PPP_Closed_Event		= 0x2e;

	public static final int	Cisco_Disconnect_Cause_Raw_TCP_Disabled		= 0x1a;

	public static final int	Cisco_Disconnect_Cause_CLID_Authentication_Failure	= 0x04;

	/**
	 * 0x78 is 120, the largest cause value listed; all the others lie between 0x02 and 0x66.
	 */
	public static final int	Cisco_Disconnect_Cause_Invalid_Protocol		= 0x78;

	public static final int	Cisco_Disconnect_Cause_Failed_PPP_CHAP_Auth	= 0x2b;

	public static final int	Cisco_Disconnect_Cause_PPP_Remote_Terminate	= 0x2d;

	public static final int	Cisco_Disconnect_Cause_Password_Fail		= 0x19;

	public static final int	Cisco_Disconnect_Cause_Unknown				= 0x02;

	public static final int	Cisco_Disconnect_Cause_Failed_PPP_Remote_Auth	= 0x2C;

	public static final int	Cisco_Disconnect_Cause_No_Carrier			= 0x0a;

	/**
	 * 0x64, 0x65 and 0x66 are 100, 101 and 102, the three session causes, set apart from the 0x28
	 * to 0x2e PPP group (40 to 46).
	 */
	public static final int	Cisco_Disconnect_Cause_Session_Timeout		= 0x64;

	public static final int	Cisco_Disconnect_Cause_Session_Failed_Security	= 0x65;

	public static final int	Cisco_Disconnect_Cause_No_Detected_Result_Codes	= 0x0C;

	public static final int	Cisco_Disconnect_Cause_Session_End_Callback	= 0x66;

	public static final int	Cisco_Disconnect_Cause_Timeout_PPP_LCP		= 0x28;

	public static final int	Cisco_Disconnect_Cause_EXEC_Program_Destroyed	= 0x1c;

	public static final int	Cisco_Disconnect_Cause_No_Remote_IP_Addr	= 0x17;

	public static final int	Cisco_Disconnect_Cause_Exit_Telnet_Session	= 0x16;
}
