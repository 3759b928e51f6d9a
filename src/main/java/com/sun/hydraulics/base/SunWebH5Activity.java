/*
 * A WebH5Activity that adds nothing of its own.
 */
package com.sun.hydraulics.base;

import com.quavatra.base.activity.WebH5Activity;

public class SunWebH5Activity extends WebH5Activity {
}
