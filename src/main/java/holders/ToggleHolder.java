/*
 * Keeps one boolean behind a getter and setter, so sharing code sees updates.
 */
package holders;

public class ToggleHolder {
    private boolean value;

    public ToggleHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
