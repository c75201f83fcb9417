package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Google Play services' Task (not served by the project's registries): a task that
 * is already complete, either with a result or failed, so listeners run at once.
 */
public class Task<T> {

	private final boolean successful;
	private final T result;

	private Task(boolean successful, T result) {
		this.successful = successful;
		this.result = result;
	}

	public static <T> Task<T> success(T result) {
		return new Task<T>(true, result);
	}

	public static <T> Task<T> failure() {
		return new Task<T>(false, null);
	}

	public boolean isSuccessful() {
		return successful;
	}

	public T getResult() {
		if (!successful)
			throw new IllegalStateException("task failed");
		return result;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		if (successful)
			listener.onSuccess(result);
		return this;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}
}
