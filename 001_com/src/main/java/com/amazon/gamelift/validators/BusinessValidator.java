/*
 * Implementations shown report an invalid entity by throwing; a normal return means it passed.
 */
package com.amazon.gamelift.validators;

public interface BusinessValidator<T> {
    void validate(T entity);
}
