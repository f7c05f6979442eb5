package executor;

import provider.RemoteCommand;

/**
 * Outcome of a CommandExecutor command, called on the main thread.
 */
public interface CommandCallback {
    void onFailure(CommandExecutor.CommandResult result);

    void onSuccess(RemoteCommand cmd, CommandExecutor.CommandResult result);
}
