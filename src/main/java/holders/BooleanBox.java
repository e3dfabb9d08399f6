/*
 * Mutable shared boolean; every holder of the reference sees writes.
 */
package holders;

public class BooleanBox {
    public boolean value;

    public BooleanBox(boolean value) {
        this.value = value;
    }
}
