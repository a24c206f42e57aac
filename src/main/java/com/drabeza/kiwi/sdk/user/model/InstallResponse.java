package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * The server's answer to an install: the profile parts of the user.
 */
@KeepGettersSetters
public class InstallResponse extends UserProfile {
}
