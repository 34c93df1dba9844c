package R;

/**
 * Holds the name of a packed image with its byte offset and length.
 */
class Token {
    String label;
    int offset;
    int length;

    void reset() {
        label = null;
        offset = 0;
        length = 0;
    }
}
