package com.drabeza.kiwi.sdk.util.http;

/**
 * Hands back the response itself, the failed one included, so the caller can check it.
 */
public class BasicRequestHandler implements RequestHandler<Response> {

    /**
     * Before any error this is an empty Response, not null. Each onError replaces it, so the last
     * failure wins.
     */
    private Response errorResponse = new Response();

    @Override
    public Response onSuccess(Response response) {
        return response;
    }

    @Override
    public void onError(Response response) {
        this.errorResponse = response;
    }

    @Override
    public Response getDefaultReturnValue() {
        return errorResponse;
    }
}
