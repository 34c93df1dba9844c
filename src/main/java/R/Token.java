package R;

/**
 * Holds a label with a kind code and a slot index.
 */
class Token {
    String label;
    int kind;
    int slot;

    void reset() {
        label = null;
        kind = 0;
        slot = 0;
    }
}
