/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry): told when the library has started.
 */
package com.skobbler.ngx;

public interface SKMapsInitializationListener {

    void onLibraryInitialized(boolean initialized);
}
