package callbacks;

/**
 * Reports one int value, e.g. the position of a tapped menu row.
 */
public interface IntCallback {
    void onValue(int value);
}
