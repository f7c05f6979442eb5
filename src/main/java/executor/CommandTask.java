package executor;

import android.content.Context;

import provider.RemoteCommand;
import reactive.ObservableSource;
import request.CommandRequest;

/**
 * One command to the TV as a task for ObservableSource; its value is the CommandResult. Talking
 * to the TV needs no context, so the one given is not kept.
 */
public class CommandTask implements ObservableSource.Task<CommandExecutor.CommandResult> {
    private final CommandRequest request;
    private final RemoteCommand command;

    public CommandTask(Context context, CommandRequest request, RemoteCommand command) {
        this.request = request;
        this.command = command;
    }

    @Override
    public CommandExecutor.CommandResult call() {
        return CommandExecutor.run(request, command);
    }
}
