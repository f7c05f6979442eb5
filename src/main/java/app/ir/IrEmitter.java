/*
 * Abstract IR transmitter contract. create always returns a ConsumerIrEmitter built from the given
 * context, so callers still need hasIrEmitter to learn whether IR works.
 */
package app.ir;

import android.content.Context;
import android.hardware.ConsumerIrManager;

public abstract class IrEmitter {

    public static IrEmitter create(Context context) {
        return new ConsumerIrEmitter(context);
    }

    public abstract ConsumerIrManager.CarrierFrequencyRange[] getCarrierFrequencies();

    public abstract boolean hasIrEmitter();

    public abstract void transmit(int carrierFrequencyHz, int[] pattern);


}
