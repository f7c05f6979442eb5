/*
 * Runs a task once per subscribe on one executor and passes its single result to an observer on
 * another. The setters change and return the same instance, so set them before subscribe.
 */
package reactive;

import java.util.concurrent.Executor;

/**
 * A single value made by a task on one executor and handed to an observer on another.
 */
public class ObservableSource<T> {

    public interface Task<T> {
        T call();
    }

    public interface Observer<T> {
        void onNext(T value);
    }

    private final Task<T> task;
    private Executor workOn = Runnable::run;
    private Executor observeOn = Runnable::run;

    private ObservableSource(Task<T> task) {
        this.task = task;
    }

    public static <T> ObservableSource<T> create(Task<T> task) {
        return new ObservableSource<>(task);
    }

    public ObservableSource<T> subscribeOn(Executor executor) {
        workOn = executor;
        return this;
    }

    public ObservableSource<T> observeOn(Executor executor) {
        observeOn = executor;
        return this;
    }

    public void subscribe(Observer<T> observer) {
        // onNext is queued only after call returns; if the task throws, the observer is never
        // reached.
        workOn.execute(() -> {
            T value = task.call();
            observeOn.execute(() -> observer.onNext(value));
        });
    }
}
