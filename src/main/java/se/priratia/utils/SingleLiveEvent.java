package se.priratia.utils;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {
	
	/**
	 * Each new value is delivered only once, to a single observer.
	 * @param owner the lifecycle owner of the observer
	 * @param observer the observer to notify
	 */
	@MainThread
	@Override
	public void observe(LifecycleOwner owner, final Observer<? super T> observer) {

		if (hasObservers()) {
			Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
		}

		// Observe the internal MutableLiveData
		super.observe(owner, new Observer<T>() {
			@Override
			public void onChanged(@Nullable T t) {
				// compareAndSet clears the flag, so a value reaches at most one wrapped observer.
				// Re-delivery after a lifecycle restart is skipped.
				if (pending.compareAndSet(true, false)) {
					observer.onChanged(t);
				}
			}
		});
	}

	@MainThread
	@Override
	public void setValue(@Nullable T t) {
		// The flag is raised before the value is passed on, so the wrapper sees it as pending.
		pending.set(true);
		super.setValue(t);
	}

	/**
	 * Used for cases where T is Void, to make calls cleaner.
	 */
	@MainThread
	public void clear() {
		setValue(null);
	}
	
	/**
	 * True between a new value and its first delivery.
	 */
	private final AtomicBoolean pending = new AtomicBoolean(false);
}
