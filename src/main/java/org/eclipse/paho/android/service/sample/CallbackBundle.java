/*
 * Single-method callback interface that hands an Android Bundle to its implementer.
 */
package org.eclipse.paho.android.service.sample;

import android.os.Bundle;

public interface CallbackBundle {
    public void callback(Bundle bundle);
}
