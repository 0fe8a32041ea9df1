/*
 * Int-keyed map backed by a HashMap with boxed Integer keys. Besides the adapter contract it
 * offers iteration over values and the live key set.
 */
package com.selsalin.nextbus.adapters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HashMapAdapter<V> implements IIntKeyMapAdapter<V>, Iterable<V>
{
    private HashMap<Integer, V> _inner = new HashMap<Integer, V>();

    public void                 put(int key, V value)    { _inner.put(key, value);   }
    public V                    get(int key) { return _inner.get(key);    }
    public int                  size()       { return _inner.size();      }
    /**
     * Values come out in HashMap order, not key order.
     */
    public Iterator<V>          iterator()   { return _inner.values().iterator(); }

    public Set<Integer> keySet() {
    	return _inner.keySet();
	}

}
