/*
 * The public data field mirrors the JSON's "data" object, so a JSON mapper fills it by name.
 */
package se.priratia.model;

/**
 * The result of a single sign-on: the JSON {"data":{"companyCode","authToken","username"}} that the
 * SSO page's getSAMLResponse() returns, or the same values taken from the app deep link.
 */
public class SAMLResponseEntity {
    public SAMLUserEntity data;
}
