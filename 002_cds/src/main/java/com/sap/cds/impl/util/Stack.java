package com.sap.cds.impl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A last-in, first-out stack.
 *
 * @param <T> the type of the elements
 */
public class Stack<T> {

	private final List<T> elements = new ArrayList<>();

	public void push(T element) {
		elements.add(element);
	}

	/**
	 * Removes the top element.
	 *
	 * @return the top element
	 * @throws IllegalStateException if the stack is empty
	 */
	public T pop() {
		return pop(1).get(0);
	}

	/**
	 * Removes the top n elements.
	 *
	 * @param n the number of elements to remove
	 * @return the removed elements in the order they were pushed
	 * @throws IllegalStateException if the stack holds fewer than n elements
	 */
	public List<T> pop(int n) {
		if (n > elements.size()) {
			throw new IllegalStateException("Cannot pop " + n + " elements from a stack of " + elements.size());
		}
		List<T> top = elements.subList(elements.size() - n, elements.size());
		List<T> popped = new ArrayList<>(top);
		top.clear();
		return popped;
	}

}
