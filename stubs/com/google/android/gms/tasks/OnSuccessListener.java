// Stand-in for Google Play services' task listener, which a game build brings.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
