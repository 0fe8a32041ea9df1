/*
 * Small int-keyed map contract, so SparseArray or HashMap storage can be swapped.
 */
package com.selsalin.nextbus.adapters;

public interface IIntKeyMapAdapter<V>
{
    void put(int key, V value);

    V get(int key);

    int size();
}
