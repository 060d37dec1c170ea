/*
 * Declares one check that reports whether something is currently available.
 */
package com.mivorio.dev49095.app192789;

public interface Availability
{
    public abstract boolean isAvailable();
}
