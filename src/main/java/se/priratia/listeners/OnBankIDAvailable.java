/*
 * Splits a BankID availability check into four outcomes, so a wrong company code and a failed
 * check are told apart from plain unavailability.
 */
package se.priratia.listeners;

/**
 * Result of checking whether BankID login is set up for a company code.
 */
public interface OnBankIDAvailable {
    void onBankIdAvailable();

    void onBankIdUnavailable();

    /**
     * BankID is not activated for the company code.
     */
    void onWrongCompanyCode();

    /**
     * The check itself failed, so availability is unknown.
     */
    void onNetworkError();
}
