/*
 * Calls onRetain in the constructor and onRelease in finalize. The release therefore happens only
 * when the garbage collector finalizes the holder, so its timing is not under this code's control.
 */
package com.zalvotix.ads;

/**
 * Holds a shared object: retains it when made and releases it once when this holder is collected.
 */
class ReferencesCounter<T extends ReferencesCounterInterface> {
    private final T object;

    ReferencesCounter(T object) {
        this.object = object;
        object.onRetain();
    }

    T get() {
        return object;
    }

    @Override
    protected void finalize() throws Throwable {
        object.onRelease();
        super.finalize();
    }
}
