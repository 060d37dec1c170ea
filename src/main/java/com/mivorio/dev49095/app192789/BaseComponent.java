package com.mivorio.dev49095.app192789;

/**
 * Superclass of ComponentImpl; it adds no members.
 */
public abstract class BaseComponent
{
}
