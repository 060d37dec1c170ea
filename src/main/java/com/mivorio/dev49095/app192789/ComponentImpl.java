/*
 * Final concrete subclass of BaseComponent that adds no members of its own.
 */
package com.mivorio.dev49095.app192789;

public final class ComponentImpl extends BaseComponent
{
}
