package com.mivorio.dev49095.app192789;

/**
 * Holds the shared NonInstantiable instance
 *
 * 
 */

final class NonInstantiableHolder {
    /**
     * Created once, when this holder class is first accessed.
     */
    public static final NonInstantiable INSTANCE = new NonInstantiable((byte) 0);
}
