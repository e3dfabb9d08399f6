/*
 * Picks one TimestampCopier when the class loads: the modern copier if ZipEntry declares
 * getCreationTime, the legacy one otherwise. get always returns that single shared instance.
 */
package zip.attributes;

import java.util.zip.ZipEntry;

public class TimestampCopiers {
    /**
     * Must stay above copier, because static initializers run in textual order and createCopier
     * reads this flag; reassigning it later does not change the copier already chosen.
     */
    public static boolean modernSupported = detectCreationTimeSupport();
    private static TimestampCopier copier = createCopier();

    private TimestampCopiers() {
    }

    public static TimestampCopier get(){
        return copier;
    }

    private static TimestampCopier createCopier(){
        if (modernSupported){
            return new ModernTimestampCopier();
        } else {
            return new LegacyTimestampCopier();
        }
    }

    private static boolean detectCreationTimeSupport(){
        try{
            ZipEntry.class.getDeclaredMethod("getCreationTime");
            return true;
        } catch (Exception e){
            return false;
        }
    }
}
