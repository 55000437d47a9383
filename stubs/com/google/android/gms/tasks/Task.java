// Stand-in for Google Play services' asynchronous task, which a game build brings: this one is
// already finished, with a result or a failure, and calls the matching listener at once.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception failure;

    /**
     * The real Task is abstract, with no such public constructor.
     */
    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (failure == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) listener.onFailure(failure);
        return this;
    }
}
