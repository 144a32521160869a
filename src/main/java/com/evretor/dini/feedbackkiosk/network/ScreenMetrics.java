package com.evretor.dini.feedbackkiosk.network;

/**
 * The screen's size in pixels, stored by the launcher: the longer side as the height, the shorter
 * one as the width. Both stay 0 until then.
 */
public class ScreenMetrics {
    public static int screenWidth;
    public static int screenHeight;
}
