package com.brilafen.radclient4.auth.eap.leap.client;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;

/** 
 * <br>
 * A LEAP extension to an EAPPacket.<br> 
 * In this sequence all challenge data is sent in an EAP Packet of type <br>
 * LEAP ( EAPType 17 ) using EAP <i>Requests</i> and <i>Responses</i>. <br> 
 * <br>
 * A LEAP Packet contains a header of 3 bytes followed by challenge data: <br>
 * <br>
 *  pkt[ 0 ] leap version, 1 byte <br> 
 *  pkt[ 1 ] unused byte - always 0, 1 byte <br> 
 *  pkt[ 2 ] length of challenge data, 1 byte <br>
 */

final class LEAPPacket extends EAPPacket
{
    private byte[] challengeData;

    /**
     * Parse an AttributeList into the new LEAPPacket.
     *
     * @param data the attributes containing the EAP message.
     */
    protected LEAPPacket( AttributeList data ) throws EAPException
    {
       super( data );
       // Parsing at construction fills the cache, so later calls return this same array.
       getChallengeData(); 
    }

    /**
     * 
     * @param data an EAPPacket whose code, packet identifier, type and 
     * data are copied.
     */
    protected LEAPPacket( EAPPacket data ) throws EAPException
    {
        super( data.getCode(), data.getPacketIdentifier(), data.getType(), data.getData() );
        getChallengeData(); 
    }

    /**
     * Create a new LEAPPacket.
     *
     * @param code
     *            the EAP code
     * @param localChallengeData
     *            the eap data challenge data.
     */
    protected LEAPPacket( int code, byte[] localChallengeData )
    {
        // For example, an 8-byte challenge gives 11 bytes: 1, 0, 8, then the challenge.
        byte[] leapData = new byte[ 3 + localChallengeData.length ]; 

        leapData[ 0 ] = 1 ;
        leapData[ 1 ] = 0 ;
        // One byte holds 0 to 255; a longer challenge keeps only the low 8 bits of its length.
        leapData[ 2 ] = (byte)localChallengeData.length ; 

        System.arraycopy( localChallengeData, 0, leapData, 3, localChallengeData.length ); 

        // EAP type 17: LEAP
        setData( 17, leapData ); 

        setCode( code ); 
        // Packets built here always use identifier 0.
        setPacketIdentifier( 0 ) ; 
    }

    protected LEAPPacket() {}

    /**
     * Get the challenge data
     *
     * @return the challenge data contained in the EAP message. 
     */
    protected final byte[] getChallengeData() throws EAPException
    {
        byte[] eapData;
        if (challengeData != null) {
        	return challengeData;
        } else {
        	eapData = super.getData() ; 
        }

        if (eapData.length < 3 ) 
        {
        // return from here before depending on data 
            challengeData = new byte[0] ; 
            return challengeData ;
        }

        challengeData = new byte[ eapData.length - 3 ];
        System.arraycopy( eapData, 3, challengeData, 0, challengeData.length ); 
        return challengeData ;
    }
}
