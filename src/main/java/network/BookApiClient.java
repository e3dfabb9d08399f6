/*
 * Lazily creates one BookApi from RetrofitClient's Retrofit; it is fixed at first use, so a later
 * RetrofitClient.reset leaves it unchanged.
 */
package network;

public class BookApiClient {

    private static BookApiClient instance;

    private final BookApi api;

    private BookApiClient() {
        api = RetrofitClient.getInstance().create(BookApi.class);
    }


    public static BookApiClient getInstance() {
        if (instance == null) {
            instance = new BookApiClient();
        }
        return instance;
    }

    public BookApi getApi() {
        return api;
    }

}
