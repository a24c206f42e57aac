/*
 * Mutable container grouping an AccountInfo, a set of Subscription values and a nested string map,
 * using the same null-safe equality and hashing pattern as AccountInfo. Its equals and hashCode
 * delegate to AccountInfo, Set and Map, so changing any nested object after the profile is stored
 * in a hash-based collection changes its hash and can make it unfindable.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.Map;
import java.util.Set;

@Keep
public class AccountProfile {

    /**
     * Package-private, so other classes in this package can read and write these fields directly
     * without going through the setters.
     */
    AccountInfo accountInfo;

    Set<Subscription> subscriptions;

    /**
     * Outer keys map to inner string-to-string maps, and equality compares both levels entry by
     * entry.
     */
    Map<String, Map<String, String>> context;

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public Set<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(Set<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public Map<String, Map<String, String>> getContext() {
        return context;
    }

    public void setContext(Map<String, Map<String, String>> context) {
        this.context = context;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountProfile that = (AccountProfile) o;

        if (accountInfo != null ? !accountInfo.equals(that.accountInfo) : that.accountInfo != null)
            return false;
        if (context != null ? !context.equals(that.context) : that.context != null)
            return false;
        return !(subscriptions != null ? !subscriptions.equals(that.subscriptions) : that.subscriptions != null);

    }

    @Override
    public int hashCode() {
        int result = accountInfo != null ? accountInfo.hashCode() : 0;
        result = 31 * result + (subscriptions != null ? subscriptions.hashCode() : 0);
        result = 31 * result + (context != null ? context.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AccountProfileTO{" +
                "accountInfo=" + accountInfo +
                ", subscriptions=" + subscriptions +
                ", context=" + context +
                '}';
    }
}
