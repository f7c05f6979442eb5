package com.efs.universal.EFSConnectsdk.service.command;

/**
 * Why a request, a connection or a discovery failed; the reason is the message.
 */
public class ServiceCommandError extends Exception {

    public ServiceCommandError(String message) {
        super(message);
    }
}
