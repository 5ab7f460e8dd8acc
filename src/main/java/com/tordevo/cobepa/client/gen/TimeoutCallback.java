/*
 * Single callback that a TimeoutHandler invokes once its posted delay expires without being
 * stopped.
 */
package com.tordevo.cobepa.client.gen;

public interface TimeoutCallback
{
    public void onTimeout();
}
