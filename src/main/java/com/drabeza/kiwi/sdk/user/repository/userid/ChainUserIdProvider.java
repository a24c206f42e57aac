/*
 * Links the user id providers into a fixed chain and starts it by handing the request to the first
 * link. The order is local preferences, compatibility preferences, backup restore, other apps'
 * services, then a UUID generator. The generator answers every request with success, so a request
 * that reaches the end of the chain succeeds.
 */
package com.drabeza.kiwi.sdk.user.repository.userid;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Chain of user id providers ordered by stability of returned user id.
 *
 */
public class ChainUserIdProvider extends UserIdProvider {

    public ChainUserIdProvider(Context context) {
        UserIdProvider localUserIdProvider = new LocalUserIdProvider(context);
        UserIdProvider compatibilityUserIdProvider = new CompatibilityUserIdProvider(context);
        UserIdProvider remoteIdProvider = new RemoteUserIdProvider(context);
        UserIdProvider intentMappingProvider = new IntentUserIdProvider(context);
        UserIdProvider generatorProvider = new GeneratorUserIdProvider();

        setNextProvider(localUserIdProvider);
        localUserIdProvider.setNextProvider(compatibilityUserIdProvider);
        compatibilityUserIdProvider.setNextProvider(remoteIdProvider);
        remoteIdProvider.setNextProvider(intentMappingProvider);
        intentMappingProvider.setNextProvider(generatorProvider);
    }

    @Override
    public void provide(@NonNull Callback callback) {
        // Does no lookup of its own and relies on failOrNext to pass the callback to the local
        // provider set as next in the constructor.
        failOrNext(callback);
    }
}
