/*
 * Empty final class that declares no fields, methods or constructors.
 */
package com.calneria.nordarix.player;

public final class PlayerPlaceholderC {
}
