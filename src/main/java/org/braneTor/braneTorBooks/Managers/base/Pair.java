/*
 * Holds two public, mutable values, with no equality or hashing of its own.
 */
package org.braneTor.braneTorBooks.Managers.base;

/**
 * A name and its value, as the requests carry their headers and get params.
 */
public class Pair<F, S>
{
	public F first;
	public S second;

	public Pair(F first, S second)
	{
		this.first = first;
		this.second = second;
	}
}
