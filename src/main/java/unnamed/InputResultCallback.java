package unnamed;

/**
 * Told about each change of an authentication code field: the text typed and whether it is a
 * complete code.
 */
public interface InputResultCallback {
    void onInputResult(String text, boolean isComplete);
}
