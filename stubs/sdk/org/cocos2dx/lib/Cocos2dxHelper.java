/*
 * Stand-in for the cocos2d-x engine's helper. Ending the process is recorded instead of done,
 * so that the host (Robolectric) that runs the app stays up.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static volatile boolean processTerminated = false;

    public static void terminateProcess() {
        processTerminated = true;
    }
}
