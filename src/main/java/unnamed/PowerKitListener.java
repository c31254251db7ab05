package unnamed;

/**
 * Told when the power-kit service connects or drops.
 */
public interface PowerKitListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
