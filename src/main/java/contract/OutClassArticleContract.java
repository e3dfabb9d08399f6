package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.OutClassArticleModel;

import java.util.List;

/**
 * Binds the article view to its presenter; articles are requested by an int page number.
 */
public interface OutClassArticleContract {

    interface OutClassArticlePresenter extends LoadingView {
        void loadArticles(int page);
    }

    interface OutClassArticleView extends BaseView<OutClassArticlePresenter> {


        void showArticles(List<OutClassArticleModel> articles);

        void showArticlesError(String error);
    }
}
