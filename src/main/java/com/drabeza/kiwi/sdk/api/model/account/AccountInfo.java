/*
 * Mutable account record holding a UUID, an identity pool identifier string and a map from Long
 * keys to Date values, each set independently through setters with no validation. Equality and
 * hashing cover all three fields null-safely, so two instances with the same values, including
 * fields that are null on both sides, are equal and hash alike. AccountProfile builds its own
 * equals and hashCode on top of these.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

@Keep
public class AccountInfo  {

    private UUID accountUUID;

    private String identityPoolIdentifier;

    /**
     * Compared with Map.equals, so two maps holding the same entries match even when their Map
     * implementations differ.
     */
    private Map<Long, Date> signUpDatesByPlatform;

    public UUID getAccountUUID() {
        return accountUUID;
    }

    public void setAccountUUID(UUID accountUUID) {
        this.accountUUID = accountUUID;
    }

    public String getIdentityPoolIdentifier() {
        return identityPoolIdentifier;
    }

    public void setIdentityPoolIdentifier(String identityPoolIdentifier) {
        this.identityPoolIdentifier = identityPoolIdentifier;
    }

    public Map<Long, Date> getSignUpDatesByPlatform() {
        return signUpDatesByPlatform;
    }

    public void setSignUpDatesByPlatform(Map<Long, Date> signUpDatesByPlatform) {
        this.signUpDatesByPlatform = signUpDatesByPlatform;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountInfo that = (AccountInfo) o;

        if (accountUUID != null ? !accountUUID.equals(that.accountUUID) : that.accountUUID != null)
            return false;
        if (identityPoolIdentifier != null ? !identityPoolIdentifier.equals(that.identityPoolIdentifier) : that.identityPoolIdentifier != null)
            return false;
        return !(signUpDatesByPlatform != null ? !signUpDatesByPlatform.equals(that.signUpDatesByPlatform) : that.signUpDatesByPlatform != null);

    }

    @Override
    public int hashCode() {
        // Each null field adds 0; for example, with only identityPoolIdentifier set to a string
        // hashing to h, result goes 0, then h, then 31 * h.
        int result = accountUUID != null ? accountUUID.hashCode() : 0;
        result = 31 * result + (identityPoolIdentifier != null ? identityPoolIdentifier.hashCode() : 0);
        result = 31 * result + (signUpDatesByPlatform != null ? signUpDatesByPlatform.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "accountUUID=" + accountUUID +
                ", identityPoolIdentifier='" + identityPoolIdentifier + '\'' +
                ", signUpDatesByPlatform=" + signUpDatesByPlatform +
                '}';
    }
}
