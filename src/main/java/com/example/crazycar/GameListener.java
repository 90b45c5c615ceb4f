/*
 * Single-method callback, so a lambda can implement it.
 */
package com.example.crazycar;

/**
 * Told by the game when the player starts playing a level.
 */
public interface GameListener {
	void onAction();
}
