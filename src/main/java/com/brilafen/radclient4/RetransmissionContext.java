package com.brilafen.radclient4;

import java.text.NumberFormat;

/**
 * The <code>RetransmissionContext</code> holds the retransmission settings
 * used when sending requests to a RADIUS server
 */
public class RetransmissionContext {
    /**
     * The default jitter in percent
     */
    public static final int DEFAULT_JITTER=10;
    /**
     * The largest allowed jitter in percent
     */
    public static final int MAX_JITTER=80;

    /**
     * Milliseconds in one second
     */
    public static final int MILLISECONDS=1000;
    /**
     * The default initial timeout in milliseconds
     */
    public static final int INITIAL_TIMEOUT=MILLISECONDS*2;
    /**
     * The default maximum timeout in milliseconds
     */
    public static final int MAXIMUM_TIMEOUT=MILLISECONDS*16;
    /**
     * Marks an unlimited duration or count
     */
    public static final int FOREVER=Integer.MAX_VALUE;
    /**
     * The default number of attempts
     */
    public static final int DEFAULT_COUNT=5;
    /**
     * The default duration in milliseconds
     */
    public static final int DEFAULT_DURATION=MILLISECONDS*30;
    /**
     * The initial timeout
     */
    private int minimumTimeout;
    /**
     * The largest timeout
     */
    private int maximumTimeout;
    /**
     * The time during which retransmissions are allowed
     */
    private int duration;
    /**
     * The jitter in percent
     */
    private int jitter;
    /**
     * The number of attempts
     */
    private int count;
    /**
     * The session is fresh
     */
    private boolean fresh=false;

    /**
     * Create an new instance the approriate attributes
     *
     * @param minimumTimeout the initial timeout value
     * @param maximumTimeout the largest timeout value
     * @param duration the time during which retransmissions are allowed
     * @param jitter the variance that determines when a timeout occurs
     * @param count the number of times to retry
     */
    public RetransmissionContext(int minimumTimeout,int maximumTimeout,
        int duration,int jitter,int count) {
        this.minimumTimeout=minimumTimeout;
        this.maximumTimeout=maximumTimeout;
        this.duration=duration;
        this.jitter=jitter;
        this.count=count;
        // A new context starts fresh, so its first createTimer call always builds a new timer.
        this.fresh=true;
    }
    /**
     * Create a new retransmission interval with the RetransmissionTimer object
     *
     * @param t the original retransmission timer
     * @return a retransmissiontimer object
     */
    protected final RetransmissionTimer createTimer(RetransmissionTimer t) {
        // A new timer is built only while the context is fresh or when no timer is given. After
        // that, the same timer t is handed back, keeping its back-off and count.
        if (fresh||t==null) {
            RetransmissionTimer rt=new RetransmissionTimer(this.minimumTimeout,
                this.maximumTimeout,this.duration,this.jitter,
                this.count);
            fresh=false;
            return rt;
        }
        else {
            return t;
        }
    }
    /**
     * Copy the expanded attributes list and give it to a new instance of the
     * context
     * @return the new expanded attribute list
     */
    protected final RetransmissionContext copy() {
        // The copy is fresh again, so its first createTimer yields a new timer.
        return new RetransmissionContext(this.minimumTimeout,
            this.maximumTimeout,this.duration,this.jitter,this.count);
    }
    /**
     * Convert the context associated to a printable string
     * @return a readable form of the expanded attributes
     */
    @Override
    public String toString() {
        // The default locale's format may add grouping, e.g. 16000 as "16,000", and FOREVER prints
        // as the full int maximum.
        NumberFormat nf=NumberFormat.getInstance();
        StringBuilder sb=new StringBuilder("RetransmissionContext:").append(
            "\n\tminimumTimeout ").append(nf.format(this.minimumTimeout)).append(
            "\n\tmaximumTimeout ").append(nf.format(this.maximumTimeout)).append(
            "\n\tDuration ").append(nf.format(this.duration)).append(
            "\n\tjitter ").append(nf.format(this.jitter)).append(
            "\n\tcount ").append(nf.format(this.count));
        return sb.toString();
    }
}
