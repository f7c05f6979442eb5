/*
 * Adapts the platform consumer IR service to the IrEmitter API that IrEmitter.create hands out.
 */
package app.ir;

import android.content.Context;
import android.hardware.ConsumerIrManager;

/**
 * Wraps the platform ConsumerIrManager; every method delegates to it, and hasIrEmitter reports
 * false when the service is unavailable.
 */
public class ConsumerIrEmitter extends IrEmitter {

    private ConsumerIrManager consumerIrManager;

    public ConsumerIrEmitter(Context context) {
        // Any exception here leaves the manager null, and hasIrEmitter then returns false. Callers
        // must check it before getCarrierFrequencies or transmit, which use the manager directly.
        try {
            consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        } catch (Exception ignore) {
        }
    }

    @Override
    public ConsumerIrManager.CarrierFrequencyRange[] getCarrierFrequencies() {
        return consumerIrManager.getCarrierFrequencies();
    }

    @Override
    public boolean hasIrEmitter() {
        return consumerIrManager != null && consumerIrManager.hasIrEmitter();
    }

    @Override
    public void transmit(int carrierFrequency, int[] pattern) {
        consumerIrManager.transmit(carrierFrequency, pattern);
    }
}
