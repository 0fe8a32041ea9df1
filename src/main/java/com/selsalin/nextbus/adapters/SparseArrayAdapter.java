/*
 * Int-keyed map backed by Android's SparseArray, which keeps keys sorted and avoids boxing them.
 */
package com.selsalin.nextbus.adapters;

import android.util.SparseArray;

public class SparseArrayAdapter<V> implements IIntKeyMapAdapter<V>
{
    private SparseArray<V> _map = new SparseArray<V>();

    public void put(int key, V value)    { _map.put(key, value); }
    public V get(int key)                { return _map.get(key); }
	public int size()                    { return _map.size();   }
	/**
	 * Takes positions 0 to size()-1 and returns keys in ascending order.
	 */
	public int keyAt(int n)              { return _map.keyAt(n); }
}
