/*
 * The public fields match the JSON keys for mapping, and the setters fill the entity by hand, as
 * from a deep link; setUserName writes the field named username.
 */
package se.priratia.model;

/**
 * The user a single sign-on logged in: company code, user name and the token for the app login.
 */
public class SAMLUserEntity {
    public String companyCode;
    public String authToken;
    public String username;

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setUserName(String username) {
        this.username = username;
    }
}
