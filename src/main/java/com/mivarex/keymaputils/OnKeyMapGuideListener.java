/*
 * Receives key-down and game-over events passed on from the service.
 */
package com.mivarex.keymaputils;

public interface OnKeyMapGuideListener {

     void onKeyDown(String type);

     void onGameOver();
}
