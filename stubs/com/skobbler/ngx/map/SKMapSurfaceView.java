/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here).
 */
package com.skobbler.ngx.map;

public class SKMapSurfaceView {

    public static boolean preserveGLContext = true;
}
