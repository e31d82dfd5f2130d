/*
 * Carries one step of the PEAP exchange as either an EAP packet or raw inner data. Each
 * constructor fills only one of them, so hasEapPacket and hasData tell the caller which path to
 * take. clean wipes both and leaves the message empty.
 */
package com.brilafen.radclient4.auth.eap.tls.peap.client;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.radutil.Util;

final class PEAPMessage
{
  
  private EAPPacket eapPacket;
  private byte[] data;
  
  PEAPMessage(EAPPacket eapPacket)
  {
    this.eapPacket = eapPacket;
  }
  
  PEAPMessage(byte[] data)
  {
    this.data = data;
  } 
  
  final EAPPacket getEAPPacket()
  {
    return this.eapPacket;
  }
  
  final AttributeList getAttributeList()
  {
    // A message holding only data gives null here.
    return hasEapPacket() ? this.eapPacket.toAttributeList() : null;
  } 
  final boolean hasEapPacket()
  {
    return this.eapPacket != null;
  }
  
  final boolean hasData()
  {
    return this.data != null;
  }
  
  final byte[] getData()
  {
    return this.data;
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder("PacketData:\n");
    if (hasEapPacket()) {
      builder.append("\tEAPPacket:\n").append(this.eapPacket);
    }
    if (hasData())
    {
      builder.append("\tData: ").append(this.data.length).append("\n").append(Util.dump(this.data));
    }
    return builder.toString();
  }
  
  /**
   * The fields are nulled after wiping, so a second call does nothing and both has-methods then
   * return false.
   */
  public final void clean()
  {
    if (this.eapPacket != null)
      this.eapPacket.clean();
    if (this.data != null) {
      Util.clean(this.data);
    }
    this.data = null;
    this.eapPacket = null;
  }
}
