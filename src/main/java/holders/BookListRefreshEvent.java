package holders;

/**
 * The bookshelf changed; as a BookListRefreshEvent2 it also refreshes the scanned-book shelf.
 */
public class BookListRefreshEvent extends BookListRefreshEvent2 {
}
