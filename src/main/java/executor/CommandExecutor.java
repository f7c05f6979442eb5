package executor;

import mainscheduler.MainThreadScheduler;
import provider.RemoteCommand;
import reactive.ObservableSource;
import request.CommandRequest;
import scheduler.IoScheduler;

/**
 * Sends a request to the TV once for each command, in the background, and reports each outcome
 * to the callback on the main thread.
 */
public class CommandExecutor {

    /**
     * The parsed reply (null when the request has no parser), or the error that stopped it.
     */
    public static class CommandResult {
        public Object response;
        public Exception error;
    }

    private final CommandRequest request;
    private final CommandCallback callback;

    public CommandExecutor(CommandRequest request, CommandCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public void execute(RemoteCommand... commands) {
        for (RemoteCommand command : commands) {
            ObservableSource.create(() -> run(request, command))
                    .subscribeOn(IoScheduler.get())
                    .observeOn(MainThreadScheduler.get())
                    .subscribe(result -> {
                        if (result.error == null)
                            callback.onSuccess(command, result);
                        else
                            callback.onFailure(result);
                    });
        }
    }

    static CommandResult run(CommandRequest request, RemoteCommand command) {
        CommandResult result = new CommandResult();
        try {
            result.response = request.send(command);
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }
}
