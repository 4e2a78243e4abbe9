package com.amazonaws.services.gamelift.model;

import com.amazonaws.AmazonServiceException;

/**
 * Stand-in for the AWS SDK class of the same name, with only the members that 001_com calls.
 */
public class NotFoundException extends AmazonServiceException {
    public NotFoundException(final String message) {
        super(message);
    }
}
