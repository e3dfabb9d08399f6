/*
 * Empty marker interface used as the item type throughout IPlayback.
 */
package com.alvimex.book.player;

public interface IResource {}
