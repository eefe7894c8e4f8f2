package callbacks;

/**
 * Answer of the exit dialog: onExit when the user confirms, onCancel otherwise.
 */
public interface ExitListener {
    void onCancel();

    void onExit();
}
