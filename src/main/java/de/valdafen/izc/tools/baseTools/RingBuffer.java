package de.valdafen.izc.tools.baseTools;

import java.lang.reflect.Array;

/**
 * Keeps the last size items added. Position 0 is the oldest item held; positions not written yet
 * give the fill value.
 */
public class RingBuffer<T> {

    private final T[] items;
    private final T fill;
    private int start = 0;
    private int count = 0;

    @SuppressWarnings("unchecked")
    public RingBuffer(Class<T> type, int size, T fill) {
        this.items = (T[]) Array.newInstance(type, size);
        this.fill = fill;
    }

    public void addItem(T item) {
        if (count < items.length) {
            items[(start + count) % items.length] = item;
            count++;
        } else {
            // full: the oldest item makes room
            items[start] = item;
            start = (start + 1) % items.length;
        }
    }

    public T getContentAt(int i) {
        if (i < 0 || i >= count) {
            return fill;
        }
        return items[(start + i) % items.length];
    }
}
