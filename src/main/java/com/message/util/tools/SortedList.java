/*
 * Keeps a caller-supplied list ordered by inserting with a linear scan; the list is stored, not
 * copied.
 */
package com.message.util.tools;

import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * 按 comparator 保持有序的 List，元素存放在 backend 中；add 插入到排序位置，不支持按下标插入或替换
 */
public class SortedList<E> extends AbstractList<E> {
	private final List<E> backend;
	private final Comparator<? super E> comparator;

	public SortedList(List<E> backend, Comparator<? super E> comparator) {
		this.backend = backend;
		this.comparator = comparator;
	}

	@Override
	public boolean add(E e) {
		ListIterator<E> it = backend.listIterator();
		while (it.hasNext()) {
			// Stops before the first strictly greater element, so adding 3 to [1,3,3,5] places it
			// after both 3s.
			if (comparator.compare(e, it.next()) < 0) {
				it.previous();
				break;
			}
		}
		it.add(e);
		modCount++;
		return true;
	}

	@Override
	public E get(int index) {
		return backend.get(index);
	}

	@Override
	public E remove(int index) {
		modCount++;
		return backend.remove(index);
	}

	@Override
	public int size() {
		return backend.size();
	}
}
