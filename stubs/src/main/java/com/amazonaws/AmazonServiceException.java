package com.amazonaws;

/**
 * Stand-in for the AWS SDK class of the same name, with only the members that 001_com calls.
 * getErrorMessage() gives the bare message; getMessage() adds the error code.
 */
public class AmazonServiceException extends RuntimeException {
    private final String errorMessage;

    public AmazonServiceException(final String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getMessage() {
        return String.format("%s (Error Code: %s)", errorMessage, getClass().getSimpleName());
    }
}
