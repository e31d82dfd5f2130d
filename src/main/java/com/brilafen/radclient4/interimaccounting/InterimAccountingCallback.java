/*
 * Called before each interim accounting update is sent, so the implementer can supply the current
 * counters.
 */
package com.brilafen.radclient4.interimaccounting;

public interface InterimAccountingCallback
{
	/**
	 * Only positive values set on the info are added to the outgoing request.
	 */
	void interimAccounting(AccountingCallbackInfo accountingCallbackInfo);
}
