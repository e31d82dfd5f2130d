package com.brilafen.radclient4;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Random;

/**
 * Retransmissions are done with an exponential back-off. This class does
 * the math that keeps track of the dynamic time interval.
 *
 */
final class RetransmissionTimer {
    /**
     * A common random number source
     */
    private static final Random random=new Random(System.currentTimeMillis());
    /**
     * The minimum timeout to wait before retrying
     */
    private long minimumTimeout;
    /**
     * The maximumum timeout to wait before retrying
     */
    private long maximumTimeout;
    /**
     * The time when the duration of the session expires
     */
    private long endTime;
    /**
     * The time during which retransmissions are allowed
     */
    private int duration;
    /**
     * The jitter variance used for timing out
     */
    private double jitterRatio;
    /**
     * The number of times left to retry sending
     */
    private int count;
    /**
     * The maximum number of times to retry
     */
    private int maxCount;
    /**
     * The time to wait before retrying
     */
    private long currentTimeout;
    /**
     * The first time a request is sent
     */
    private boolean firstTime=true;
    /**
     * The count as requested at construction
     */
    private int requestedCount;

    /**
     * Create an instance of the retransmission timer with the approriate
     * attribute values
     * @param minTimeout the intial timeout value
     * @param maxTimeout the biggest timeout value
     * @param duration the time during which retransmissions are allowed
     * @param jitter the variance value for random amount of time to wait
     * @param count the number of times to retry
     */
    RetransmissionTimer(int minTimeout, int maxTimeout, int duration,
        int jitter, int count) {
        // Int maximum or a non-positive value selects the default of 2000 ms.
        if(minTimeout == Integer.MAX_VALUE || minTimeout<=0)
            this.minimumTimeout=RetransmissionContext.INITIAL_TIMEOUT;
        else
            this.minimumTimeout=minTimeout;

        if(maxTimeout == Integer.MAX_VALUE || maxTimeout<=0)
            this.maximumTimeout=RetransmissionContext.MAXIMUM_TIMEOUT;
        else
            this.maximumTimeout=maxTimeout;

        // The two bounds are swapped so the smaller one comes first; e.g. 8000 and 4000 become
        // minimum 4000 and maximum 8000.
        if(this.maximumTimeout < this.minimumTimeout) {
            long tmp = this.minimumTimeout;
            this.minimumTimeout = this.maximumTimeout;
            this.maximumTimeout = tmp;
        }

        // Int maximum means the duration never ends. Otherwise the sign is dropped and the end is
        // now plus the duration.
        if(duration == Integer.MAX_VALUE)
            this.endTime = Long.MAX_VALUE;
        else {
            duration = Math.abs(duration);
            this.endTime = System.currentTimeMillis() + duration;
        }

        this.duration = duration;

        if(count == Integer.MAX_VALUE)
            count = Integer.MAX_VALUE;
        count = Math.abs(count);
        // A zero count becomes 1, so at least one send is allowed.
        if(count == 0)
            count = 1;
        this.count = count;
        maxCount = count;
        // getAttempts counts from the adjusted count, so it never goes negative.
        this.requestedCount = count;

        // This must come after maxCount is set, since reset copies it into count and arms the
        // first timeout.
        reset();

        int jitterPercent = jitter;
        if(jitterPercent == Integer.MAX_VALUE)
            jitterPercent = RetransmissionContext.DEFAULT_JITTER;
        // Jitter outside 10 to 80 percent falls back to 10; e.g. 25 gives 0.25, and 5 gives 0.10.
        if(jitterPercent > RetransmissionContext.MAX_JITTER || jitterPercent < RetransmissionContext.DEFAULT_JITTER)
            jitterPercent = RetransmissionContext.DEFAULT_JITTER;
        this.jitterRatio =  jitterPercent / 100.0;
    }
    /**
     * Find out how many attempts have been made to retry the request
     * @return the number of times the request has been tried
     */
    protected final int getAttempts() {
        // Example: with 5 requested and 3 left after two getTimeout calls, this returns 2.
        return requestedCount - count;
    }
    /**
     * Retrieve the number of retires left for the request
     * @return retries left
     */
    protected final int getCount() {
        return this.count;
    }
    /**
     * Reset all the default values of the timer including the first retry time
     */
    protected final void reset() {
        this.currentTimeout = 0;
        this.count = this.maxCount; // re-arm
        this.firstTime = true;
    }
    /**
     * Check if the duration of the timer has not yet expired
     * @return <code>true</code> if the time is still valid
     */
    protected final boolean isActive() {
        if(System.currentTimeMillis() < this.endTime)
            return true;
        return false;
    }
    /**
     * Calculate the time to wait before the next retransmission; the interval
     * doubles on each call until it exceeds the maximum timeout
     * @return the number of time to wait before sending off the next packet
     */
    protected final int getTimeout() {
        long jitter;

        // The first call uses the minimum, and each later call doubles it. With 2000 and 16000 the
        // sequence is 2000, 4000, 8000, 16000, then 32000 exceeds the maximum and falls back to
        // 2000.
        if(this.firstTime) {
            this.firstTime = false;
            this.currentTimeout = this.minimumTimeout;
        }
        else
            this.currentTimeout <<= 1;

        if(this.currentTimeout > this.maximumTimeout)
            this.currentTimeout = this.minimumTimeout;
        // Once the end time has passed, the interval drops to the minimum and no retries are left.
        // An unlimited end time skips reading the clock.
        if ((this.endTime < Long.MAX_VALUE) && (System.currentTimeMillis() >= this.endTime)){
            this.currentTimeout = this.minimumTimeout;
            this.count = 0;
        }
        long timeout = this.currentTimeout;
        // Jitter is spread evenly within ±ratio of the timeout; e.g. 2000 with 0.10 gives 1800 to
        // 2200.
        jitter = (long)(timeout * ((random.nextBoolean() ? 1.0 : -1.0) * random.nextDouble() * this.jitterRatio));
        long jitteredTimeout = timeout + jitter;
        while(jitteredTimeout < 0)
            this.getTimeout();
        // The count stops at zero and never goes negative.
        if(this.count > 0)
            --this.count;
        // The mask clears the sign bit of the int.
        return (int)jitteredTimeout & 0x7fffffff;
    }
    /**
     * Pretty print all the timeout attributes
     * @return A formatted string of all the attributes
     */
    @Override
    public final String toString() {
        // An unlimited end time prints as a far-future date.
        NumberFormat nf=NumberFormat.getInstance();
        StringBuilder sb=new StringBuilder("Retransmission:").append(
            "\n\tminimumTimeout ").append(nf.format(this.minimumTimeout)).append(
            "\n\tmaximumTimeout ").append(nf.format(this.maximumTimeout)).append(
            "\n\tDuration ").append(nf.format(this.duration)).append(
            "\n\tendDuration ").append(new Date(this.endTime)).append(
            "\n\tjitter ").append(nf.format((int)(this.jitterRatio*100))).append(
            "\n\tmaxCount ").append(nf.format(this.maxCount)).append(
            "\tcount ").append(nf.format(this.count));
        return sb.toString();
    }
    /**
     * clears all the attributes of the object
     */
    public final void clear() {
        // After this, getTimeout returns 0 and leaves no retries, since every bound is zero and
        // firstTime is false.
        minimumTimeout=0;
        maximumTimeout=0;
        endTime=0;
        duration=0;
        jitterRatio=0;
        count=0;
        maxCount=0;
        currentTimeout=0;
        firstTime=false;
        requestedCount=0;
    }

    /**
     * All numbers start at zero, so getTimeout returns 0 and leaves no retries.
     */
    public RetransmissionTimer() {}
}
