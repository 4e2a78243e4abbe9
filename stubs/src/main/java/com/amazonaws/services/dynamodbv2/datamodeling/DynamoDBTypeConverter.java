package com.amazonaws.services.dynamodbv2.datamodeling;

/**
 * Stand-in for the AWS SDK interface of the same name: converts a model value of type T to the
 * stored type S and back.
 */
public interface DynamoDBTypeConverter<S, T> {
    S convert(T object);

    T unconvert(S object);
}
