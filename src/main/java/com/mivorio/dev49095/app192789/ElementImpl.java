/*
 * Final concrete subclass of BaseElement that adds no members of its own.
 */
package com.mivorio.dev49095.app192789;

public final class ElementImpl extends BaseElement
{
}
