package com.drabeza.kiwi.sdk.account.model.to;

/**
 * How the server ended an account operation.
 */
public enum AccountOperationStatus {
    /**
     * Two values mean the operation went through; the ERROR values name why it did not.
     */
    SUCCESS,
    SUCCESS_SUBSCRIPTION_ALREADY_LINKED,
    ERROR_INVALID_TOKEN,
    ERROR_SUBSCRIPTION_NOT_FOUND,
    ERROR_USER_NOT_AUTHORIZED_TO_SUBSCRIPTION,
    ERROR_SUBSCRIPTION_LINKED_TO_OTHER_ACCOUNT
}
