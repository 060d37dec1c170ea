/*
 * Class with a private constructor, built only through the package-private byte overload.
 */
package com.mivorio.dev49095.app192789;

public final class NonInstantiable {

    private NonInstantiable() {
    }

    NonInstantiable(byte b) {
        this();
    }
}
