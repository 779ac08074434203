// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.util;

/** A task for Timer; subclasses give run(). */
public abstract class TimerTask extends java.util.TimerTask {
}
