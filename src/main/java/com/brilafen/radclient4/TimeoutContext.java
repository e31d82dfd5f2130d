package com.brilafen.radclient4;

/**
 * The <code>TimeoutContext</code> selects the retransmission settings
 * according to the type of RADIUS packet to send.
 */
public enum TimeoutContext
{
    /**
     * Used for authentication messages
     */
    AUTHENTICATION,
    /**
     * A fixed timeout between retransmissions
     */
    FIXEDTIMEOUT,
    /**
     * A single packet without retransmission
     */
    SINGLE_PACKET,
    /**
     * Accounting messages retransmitted without limit
     */
    ACCOUNTING,
    /**
     * When a limited number of accounting messages are sent
     */
    ACCOUNTING_LIMITED_COUNT,
    /**
     * When a limited amount of time is spent sending accounting messages
     */
    ACCOUNTING_LIMITED_TIME;

    /**
     * The retransmission settings of this context
     */
    private RetransmissionContext context;
    /**
     * Define which retransmission context to use depending on the type of request
     */
    TimeoutContext() {
        // This runs once per constant when the enum loads, and the constant is chosen by name.
        // ACCOUNTING never stops; ACCOUNTING_LIMITED_COUNT stops after 10 attempts;
        // ACCOUNTING_LIMITED_TIME stops after 300000 ms (5 minutes). FIXEDTIMEOUT uses the same
        // minimum and maximum of 2000 ms, so the doubled interval always falls back to 2000.
        // SINGLE_PACKET sends once. AUTHENTICATION ends up in the last branch: 2000 to 16000 ms, 5
        // attempts.
        if(this.name().equals("ACCOUNTING"))
            this.context=new RetransmissionContext(
                RetransmissionContext.INITIAL_TIMEOUT,
                RetransmissionContext.MAXIMUM_TIMEOUT,
                RetransmissionContext.FOREVER,
                RetransmissionContext.DEFAULT_JITTER,
                RetransmissionContext.FOREVER);
        else if(this.name().equals("ACCOUNTING_LIMITED_COUNT"))
            this.context=new RetransmissionContext(
                RetransmissionContext.INITIAL_TIMEOUT,
                RetransmissionContext.MAXIMUM_TIMEOUT,
                RetransmissionContext.FOREVER,
                RetransmissionContext.DEFAULT_JITTER,
                10);
        else if(this.name().equals("ACCOUNTING_LIMITED_TIME"))
            this.context=new RetransmissionContext(
                RetransmissionContext.INITIAL_TIMEOUT,
                RetransmissionContext.MAXIMUM_TIMEOUT,
                RetransmissionContext.MILLISECONDS*300,
                RetransmissionContext.DEFAULT_JITTER,
                RetransmissionContext.FOREVER);
        else if(this.name().equals("FIXEDTIMEOUT"))
            this.context=new RetransmissionContext(
                RetransmissionContext.INITIAL_TIMEOUT,
                RetransmissionContext.INITIAL_TIMEOUT,
                RetransmissionContext.FOREVER,
                RetransmissionContext.DEFAULT_JITTER,
                RetransmissionContext.DEFAULT_COUNT);
        else if(this.name().equals("SINGLE_PACKET"))
            this.context=new RetransmissionContext(
                RetransmissionContext.INITIAL_TIMEOUT,
                RetransmissionContext.INITIAL_TIMEOUT,
                RetransmissionContext.FOREVER,
                RetransmissionContext.DEFAULT_JITTER,
                1);
        else
            this.context=new RetransmissionContext(
                RetransmissionContext.INITIAL_TIMEOUT,
                RetransmissionContext.MAXIMUM_TIMEOUT,
                RetransmissionContext.FOREVER,
                RetransmissionContext.DEFAULT_JITTER,
                RetransmissionContext.DEFAULT_COUNT);
    }
    public final RetransmissionContext getContext() {
        // Each constant is a shared singleton. Copying gives every caller its own fresh context,
        // so its first createTimer builds a new timer and the shared context's flag never changes.
        return this.context.copy(); // Must copy.
    }
}
