/*
 * Combines two or three LiveData sources into one MediatorLiveData that emits a Pair or Triple of
 * their latest values. Each source's observer stores its value and re-emits once every slot is
 * non-null. Nothing is emitted until all sources have produced a non-null value; after that, every
 * change of any source emits a new combination. Sources are observed only while the zipped
 * LiveData has an active observer.
 */
package se.priratia.utils;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

public class LiveDataUtil {

    private LiveDataUtil() { }

    public static <T, V> ZipLiveData<T, V> zip(LiveData<T> a, LiveData<V> b) {
        return new ZipLiveData(a, b);
    }

    public static <T, V, K> ZipLiveDataTriple<T, V, K> zipTriple(LiveData<T> a, LiveData<V> b, LiveData<K> c) {
        return new ZipLiveDataTriple(a, b, c);
    }

    public static class ZipLiveData<T, V> extends MediatorLiveData<Pair<T, V>> {
        private T t = null;
        private V v = null;

        ZipLiveData(LiveData<T> a, LiveData<V> b) {
            addSource(a, new androidx.lifecycle.Observer<T>() {
                @Override
                public void onChanged(T o) {
                  // The latest value is always stored, even null, and a null pauses emission until
                  // that source is non-null again. If a emits 1 and b emits "x", the result is
                  // Pair(1,"x"); if a then emits 2, it is Pair(2,"x").
                  t = o;
                  emitIfReady();
                }
            });

            addSource(b, new androidx.lifecycle.Observer<V>() {
                @Override
                public void onChanged(V o) {
                  v = o;
                  emitIfReady();
                }
            });
        }

        private void emitIfReady() {
            // MediatorLiveData delivers source changes on the main thread, so setValue is called
            // there as it requires.
            if (t != null && v != null) {
                setValue(new Pair(t, v));
            }
        }
    }

    public static class ZipLiveDataTriple<T, V, K> extends MediatorLiveData<Triple<T, V, K>> {
        private T t = null;
        private V v = null;
        private K k = null;

        ZipLiveDataTriple(LiveData<T> a, LiveData<V> b, LiveData<K> c) {
            addSource(a, new androidx.lifecycle.Observer<T>() {
                @Override
                public void onChanged(T o_a) {
                    t = o_a;
                    emitIfReady();
                }
            });

            addSource(b, new androidx.lifecycle.Observer<V>() {
                @Override
                public void onChanged(V o_b) {
                    v = o_b;
                    emitIfReady();
                }
            });

            addSource(c, new androidx.lifecycle.Observer<K>() {
                @Override
                public void onChanged(K o_c) {
                    k = o_c;
                    emitIfReady();
                }
            });
        }

        private void emitIfReady() {
            // All three slots must be non-null, so a source that has not emitted yet holds back
            // every combination.
            if (t != null && v != null && k != null) {
                setValue(new Triple(t, v, k));
            }
        }
    }

    /**
     * Plain holder with public mutable fields and no equals override, so two Triples with equal
     * contents do not compare equal.
     */
    public static class Triple<T, V, K> {

        public T first;
        public V second;
        public K third;

        Triple(T first, V second, K third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }
}
