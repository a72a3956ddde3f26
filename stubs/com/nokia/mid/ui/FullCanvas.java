/*
 * Stand-in for the Nokia UI API's FullCanvas, a device's class that no registry serves:
 * a plain Canvas that puts itself in full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks Nokia's KEY_SOFTKEY and arrow constants.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
