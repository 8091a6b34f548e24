/*
 * Holds one process-wide mutable set of strings, shared through the static getter.
 */
package cn.meltavo.thermometer;

import java.util.HashSet;
import java.util.Set;

public class DeleteCache {
	
	private static Set<String> cache = new HashSet<String>(); 

	public static Set<String> getCache() {
		return cache;
	}

	
}
