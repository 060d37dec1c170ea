package com.mivorio.dev49095.app192789;

/**
 * Superclass of ElementImpl; it adds no members.
 */
public abstract class BaseElement
{
}
