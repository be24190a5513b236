package com.renronor.util.android;

/**
 * Myimplementation of Callable implementation with get() define 实现Lazy value
 * evalution
 */
public abstract class MyCallable<T> {
    private T result;
    private boolean done = false;

    /**
     * call() runs on the first get() only. Later calls return the cached result, even if it is
     * null.
     */
    public T get() {
        if(!done) {
            result = call();
            done = true;
        }
        
        return result;
    }

    //
    // call() has to be implemented by clients
    //
    abstract protected T call();
}
