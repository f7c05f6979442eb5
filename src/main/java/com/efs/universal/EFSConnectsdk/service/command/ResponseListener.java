package com.efs.universal.EFSConnectsdk.service.command;

/**
 * The answer to one request, called on the main thread. A null listener is allowed wherever
 * one is taken: the answer is then dropped.
 */
public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
