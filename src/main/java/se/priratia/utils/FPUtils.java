/*
 * Small list helpers that take callbacks through the nested single-method interfaces, so callers
 * can pass lambdas. Each helper makes one pass in list order. map, filter, groupBy and the array
 * converters build a new ArrayList, HashMap or array and leave the input unchanged. allMatch,
 * anyMatch and findFirst stop at the first element that decides the result. A null list or array
 * throws NullPointerException when iterated.
 */
package se.priratia.utils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FPUtils {

	private FPUtils() { }

	/**
	 * An empty list gives true.
	 */
	public static <T> boolean allMatch(List<T> list, PredicateFunction<T> predicate) {
		for(T obj : list) {
			if(predicate.test(obj) == false) {
				return false;
			}
		}
		return true;
	}

	public static List<Integer> toIntegerList(int[] integers) {
		List<Integer> result = new ArrayList<>();
		for(int i : integers) {
			result.add(i);
		}
		return result;
	}

	public static <T> List<T> filter(List<T> list, PredicateFunction<T> predicate) {
		List<T> result = new ArrayList<>();
		for(T obj : list) {
			if(predicate.test(obj)) {
				result.add(obj);
			}
		}

		return result;
	}

	/**
	 * Returns null both when nothing matches and when the matching element is itself null.
	 */
	public static <T> T findFirst(List<T> list, PredicateFunction<T> predicate) {
		for(T obj : list) {
			if(predicate.test(obj)) {
				return obj;
			}
		}

		return null;
	}

	/**
	 * Keys are compared with equals and hashCode, and each group keeps input order. HashMap allows
	 * a null key, so values mapped to null form their own group.
	 */
	public static <K, V> Map<K, List<V>> groupBy(List<V> list, KeySelectorFunction<K, V> function) {
		Map<K, List<V>> result = new HashMap<>();

		for(V value : list) {
			K key = function.selectKey(value);
			if(result.containsKey(key) == false) {
				result.put(key, new ArrayList<>());
			}

			List<V> groping = result.get(key);
			groping.add(value);
		}

		return result;
	}

	/**
	 * Unboxing a null element throws NullPointerException.
	 */
	public static int[] toIntArray(List<Integer> integers) {
		int[] result = new int[integers.size()];
		for(int i = 0; i < integers.size(); i++) {
			result[i] = integers.get(i);
		}
		return result;
	}

	public interface MapFunction<T, V> {
		V apply(T obj);
	}

	public interface ReduceFunction<T, V> {
		V apply(@Nullable V prev, T obj);
	}

	public interface PredicateFunction<T> {
		boolean test(T obj);
	}

	public interface KeySelectorFunction<K, V> {
		K selectKey(V obj);
	}

	public static <T, V> List<V> map(List<T> list, MapFunction<T, V> function) {
		List<V> result = new ArrayList<>();

		for(T obj : list) {
			result.add(function.apply(obj));
		}

		return result;
	}

	/**
	 * prev is null on the first call when initial is null, and an empty list returns initial
	 * unchanged. Summing [1,2,3] from 0 calls apply(0,1), apply(1,2), apply(3,3) and returns 6.
	 */
	public static <T, V> V reduce(List<T> list, ReduceFunction<T, V> function, @Nullable V initial) {
		V result = initial;

		for(T obj : list) {
			result = function.apply(result, obj);
		}

		return result;
	}

	/**
	 * An empty list gives false.
	 */
	public static <T> boolean anyMatch(List<T> list, PredicateFunction<T> function) {
		for(T obj : list) {
			if(function.test(obj)) {
				return true;
			}
		}
		return false;
	}

}
