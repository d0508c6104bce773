/*
 * Keeps one q4 reference, fixed at construction, in a public field.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.q4;

public final class MeasurementHolder {

    public final q4 delegate;

    public MeasurementHolder(q4 delegate) {
        this.delegate = delegate;
    }

}
