/*
 * Same animations as BookPageTransformer; the type passes straight through.
 */
package transformer;

public class PageTransformer extends BookPageTransformer {
    public PageTransformer(int type) {
        super(type);
    }
}
