/*
 * Each test drives a real presenter against the stub server that TestAccounts.freshApp sets up,
 * and hands it a FakeView proxy of the presenter's contract interface, so every view call is
 * recorded by name and arguments. The test then waits through first or await, which run the main
 * looper until the expected call arrives or fail with the list of calls seen, and checks the
 * arguments the presenter passed. Some tests also read or write server.store() directly, either to
 * seed state the app has no call for or to check what a request changed on the server side. The
 * each helper turns a returned list into names so whole lists can be compared in order.
 */
package com.calneria.nordarix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvimex.book.utils.EncryptUtil;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.model.HotWordModel;
import com.calneria.nordarix.model.MessageTypeModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.ui.contract.LoginContract;
import com.calneria.nordarix.ui.presenter.LoginPresenter;
import com.nordarix.ui.presenter.BookDetailPresenter;
import com.nordarix.ui.presenter.CategoryPresenter;
import com.nordarix.ui.presenter.FavoriteBookPresenter;
import com.nordarix.ui.presenter.HotWordPresenter;
import com.nordarix.ui.presenter.MessageTypePresenter;
import com.nordarix.ui.presenter.ShelfBookPresenter;
import com.nordarix.ui.presenter.UserCenterPresenter;
import com.nordarix.ui.presenter.VideoCategoryPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

import contract.BookContract2;
import contract.BookSelectContract;
import contract.BookShelfContract;
import contract.CategoryContract;
import contract.HotWordContract;
import contract.MessageTypeContract;
import contract.UserCenterContract;
import contract.VideoCategoryListContract;
import stubs.server.Store;
import stubs.server.StubServer;

/**
 * The repositories fetch from the backend replacement through the real Retrofit client, each area
 * through a presenter the app's screens use, with a fake of the contract's view.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {

    /**
     * The stub server of the current test; tests reach its store to seed rows or to check what a
     * request wrote there.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Runs before every test, so no test depends on what an earlier one left in the app or on
        // the server.
        server = TestAccounts.freshApp();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<String> each(Object items, Function<T, String> name) {
        List<String> out = new ArrayList<>();
        for (Object o : (List<?>) items) out.add(name.apply((T) o));
        return out;
    }

    /** Account: the seed user signs in with 123456 as LoginPasswordActivity sends it; the Me tab's sign state. */
    @Test
    public void accountSignsInAndTheMeTabSignsOncePerDay() {
        FakeView login = new FakeView();
        LoginPresenter presenter = new LoginPresenter(FakeView.of(LoginContract.View.class, login));
        // The password goes through EncryptUtil.getPassword first, so the server sees the same
        // form the sign-in screen sends, not the plain text.
        presenter.login("13800000001", EncryptUtil.getPassword("123456"));
        assertEquals("小书虫", ((UserBean) login.first("loginSuccess")).getUserName());
        // a WeChat code bound to no phone: code 412 reaches the presenter with the pending token
        presenter.thirdLogin("wechat", "code" + System.nanoTime());
        // System.nanoTime makes the code different on each run, so it cannot already be bound to a
        // phone from an earlier run.
        assertTrue(((String) login.first("showBindPhone")).startsWith("wx"));

        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "123456");
        TestAccounts.logIn(user);
        FakeView me = new FakeView();
        UserCenterPresenter center = new UserCenterPresenter(FakeView.of(UserCenterContract.Presenter.class, me));
        // Both calls go out before any answer is awaited, so the two answers may arrive in any
        // order relative to each other; the test only needs two setUserCenterVisible calls.
        center.showUserCenterEmpty(); // MeFragment asks on each showing whether today is signed
        center.showUserCenterEmpty();
        assertEquals(true, me.await("setUserCenterVisible", 1)[0]);
        // await with n = 2 waits for the second recorded call, which first could not reach because
        // it always returns call 1.
        assertEquals(true, me.await("setUserCenterVisible", 2)[0]);
        // user is the stub's own Store.User object, so its point shows the server state directly;
        // 5 after two showings is what the test holds the once-a-day sign to.
        assertEquals(5, user.point);
    }

    /** Textbooks: store filters (kept locally), a grade+term's books, the shelf, the collect list, the study history. */
    @Test
    @SuppressWarnings("unchecked")
    public void textbookStoreShelfAndCollect() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "123456");
        TestAccounts.logIn(user);
        FakeView store = new FakeView();
        ShelfBookPresenter shelf = new ShelfBookPresenter(FakeView.of(BookSelectContract.Presenter.class, store));
        shelf.refreshFilters(); // from the server, saved in the local db
        // The first showSelectOptions call carries the filters just fetched from the server.
        List<String> ids = each(store.first("showSelectOptions"), FilterModel::getId);
        assertTrue(ids.containsAll(Arrays.asList("3a", "3b", "en", "PEP")));
        shelf.loadSavedFilters(); // BookListFragment2's first read: the kept filters
        // The second showSelectOptions call is the one from loadSavedFilters, read from the local
        // database rather than the server.
        List<String> kept = each(store.await("showSelectOptions", 2)[0], FilterModel::getId);
        // containsAll in both directions checks the same set of ids, ignoring order and
        // duplicates.
        assertTrue(kept.containsAll(ids) && ids.containsAll(kept));

        // Asks for page 1 of the books matching publisher, grade and subject; only one seeded book
        // is expected to match.
        shelf.loadBooksByFilter(false, 1, "PEP", "3a", "en");
        List<Book> books = (List<Book>) store.first("showSelectItems");
        assertEquals(Arrays.asList("英语三年级上册"), each(books, Book::getBookName));
        shelf.addToBookshelf(books.get(0), true);
        // Index 2 is the third argument of showAddToBookshelfResult, the one expected to be true
        // on success.
        assertEquals(true, store.await("showAddToBookshelfResult", 1)[2]);
        // The stub keys each user's shelf by publishingId and bookId joined with a bar, so PEP and
        // E3A give PEP|E3A.
        assertTrue(server.store().shelves.get(user.userId).containsKey("PEP|E3A"));

        FakeView collect = new FakeView();
        FavoriteBookPresenter favorites = new FavoriteBookPresenter(FakeView.of(BookContract2.BookView.class, collect));
        favorites.collectBook("PEP", "E3A", true);
        // The collect result comes back through showError, carrying the confirmation text.
        assertEquals("已添加收藏夹", collect.first("showError"));
        favorites.loadBooks(1);
        assertEquals("英语三年级上册", ((List<Book>) collect.first("showBooks")).get(0).getBookName());

        Store.History read = new Store.History(); // as the reader reports it
        read.key = "PEP|E3B";
        read.lastOpenDate = "2024-06-01 10:00:00";
        // The stub server handles requests on its own threads, so writes into its store are made
        // while holding the store's lock.
        synchronized (server.store()) {
            // computeIfAbsent makes the per-user history map on first use; a LinkedHashMap keeps
            // the entries in insertion order.
            server.store().bookHistory.computeIfAbsent(user.userId, k -> new LinkedHashMap<>()).put(read.key, read);
        }
        FakeView history = new FakeView(); // StudyHistoryFragment's list
        new BookDetailPresenter(FakeView.of(BookShelfContract.Presenter.class, history)).loadStudyHistory(false, true);
        // The single history entry for PEP|E3B must come back as exactly one book with this name.
        assertEquals(Arrays.asList("英语三年级下册"), each(history.first("showStudyHistory"), Book::getBookName));
    }

    /** Audio (XMLY proxy): the listen tab's categories. */
    @Test
    public void audioCategories() {
        FakeView view = new FakeView();
        new CategoryPresenter(FakeView.of(CategoryContract.View2.class, view)).loadCategories(true);
        assertEquals(Arrays.asList("英语启蒙", "国学经典"),
                each(view.first("showCategories"), XMLYCategory::getCategory_name));
    }

    /** Video: the second-level categories of a top category. */
    @Test
    public void videoSecondCategories() {
        FakeView view = new FakeView();
        // Asks for the second-level categories of the top category whose id is the string 1.
        new VideoCategoryPresenter(FakeView.of(VideoCategoryListContract.Presenter.class, view)).requestVideoListCategories("1");
        Object[] shown = view.await("showVideoListCategories", 1);
        assertEquals(Arrays.asList("三年级", "四年级"), each(shown[0], Video2ndCategoryModel::getName));
    }

    /** Search and messages: the hot words and the message centre's types. */
    @Test
    public void searchHotWordsAndMessageTypes() {
        FakeView search = new FakeView();
        new HotWordPresenter(FakeView.of(HotWordContract.View2.class, search)).requestHotWords();
        // The hot words are compared as a full ordered list, so any change to the seed's order
        // fails this test.
        assertEquals(Arrays.asList("三年级", "儿歌", "同步精讲", "Hello"),
                each(search.first("showHotWords"), HotWordModel::getHotword));

        FakeView messages = new FakeView();
        new MessageTypePresenter(FakeView.of(MessageTypeContract.Presenter.class, messages)).loadMessageTypes(true);
        // Likewise the message types must come back as exactly these two names in this order.
        assertEquals(Arrays.asList("系统通知", "活动消息"),
                each(messages.first("showMessageTypes"), MessageTypeModel::getName));
    }
}
