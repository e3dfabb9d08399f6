/*
 * Public mutable boolean field, letting callers pass one flag by reference.
 */
package holders;

public class BooleanHolder {
    public boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
