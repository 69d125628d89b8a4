package de.rennemex.mlfbase.utility;

/**
 * Called back with the result of a task, or with its error.
 */
public interface ResultHandler<T> {
    void onComplete(T result, Exception error);
}
