package app.ir;

import android.content.Context;
import android.hardware.IConsumerIrService;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device's consumer IR service for tests (Robolectric 4.18.1 publishes none, so
 * ConsumerIrManager is null without it): each transmit is recorded, and hasEmitter sets whether
 * the device has an emitter. Install it before the screen is created; uninstall it after.
 */
public class FakeConsumerIr extends IConsumerIrService.Default {
    public boolean hasEmitter = true;
    public final List<Integer> frequencies = new ArrayList<>();
    public final List<int[]> patterns = new ArrayList<>();

    public static FakeConsumerIr install() {
        FakeConsumerIr ir = new FakeConsumerIr();
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, ir);
        return ir;
    }

    /** The device publishes no IR service again, as a phone without IR (and Robolectric's own). */
    public static void uninstall() {
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove(Context.CONSUMER_IR_SERVICE);
    }

    @Override
    public boolean hasIrEmitter() {
        return hasEmitter;
    }

    @Override
    public void transmit(String packageName, int carrierFrequency, int[] pattern) {
        frequencies.add(carrierFrequency);
        patterns.add(pattern);
    }

    @Override
    public int[] getCarrierFrequencies() {
        return new int[]{30000, 60000};
    }
}
