// Stand-in for the AIR runtime's Java API (com.adobe.fre), which only the AIR runtime ships.
package com.adobe.fre;

/** The entry point that the runtime loads: initialize, then createContext, then dispose. */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
