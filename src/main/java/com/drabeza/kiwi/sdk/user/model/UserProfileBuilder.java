/*
 * Builds a UserProfile by copying the five profile parts from an InstallResponse into a profile
 * created with the builder.
 */
package com.drabeza.kiwi.sdk.user.model;

/**
 * Composes the user/install {@link UserProfile} from request parameters.
 *
 */
public class UserProfileBuilder {
    private UserProfile profile;

    public static UserProfileBuilder create() {
        return new UserProfileBuilder();
    }

    private UserProfileBuilder() {
        profile = new UserProfile();
    }

    /**
     * Copies references, not contents, so the profile shares its maps and sets with the response.
     * Calling it again replaces every field.
     */
    public UserProfileBuilder withInstallResponse(InstallResponse installResponse) {
        profile.setUserInfo(installResponse.getUserInfo());
        profile.setScenario(installResponse.getScenario());
        profile.setSharedSettings(installResponse.getSharedSettings());
        profile.setPrivateSettings(installResponse.getPrivateSettings());
        profile.setSubscriptions(installResponse.getSubscriptions());
        return this;
    }

    /**
     * Returns the same instance each time; without withInstallResponse every field stays null.
     */
    public UserProfile build() {
        return profile;
    }

}
