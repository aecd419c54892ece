// Stand-in for the AIR runtime's Java API (com.adobe.fre), which only the AIR runtime ships.
package com.adobe.fre;

/** A native function that the runtime calls by the name its context gives it. */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
