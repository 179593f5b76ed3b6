/*
 * Wraps the default Bluetooth adapter behind a single instance created on first use, and treats a
 * device without an adapter as switched off.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

/**
 * 단말 블루투스 상태 관리
 */
public class BluetoothController {

    private static BluetoothController instance;

    public static BluetoothController getInstance() {
        if (instance == null) {
            instance = new BluetoothController();
        }
        return instance;
    }

    private BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = getAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled
        // here.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 블루투스를 켠다. 블루투스가 없거나 켤 수 없으면 false.
     */
    public boolean enable() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.enable();
    }
}
