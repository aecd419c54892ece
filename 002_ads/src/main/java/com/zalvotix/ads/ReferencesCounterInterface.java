/*
 * Callbacks that ReferencesCounter calls: onRetain when a holder is built, onRelease when it is
 * finalized.
 */
package com.zalvotix.ads;

/**
 * An object shared by several holders, told when one starts and stops holding it.
 */
interface ReferencesCounterInterface {
    void onRetain();

    void onRelease();
}
