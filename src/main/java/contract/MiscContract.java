package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

public interface MiscContract {
    public interface Presenter extends LoadingView {
        void requestMisc();

        /**
         * Three positional strings. showMiscState reports only a boolean.
         */
        void requestMiscDetail(String str, String str2, String str3);
    }

    public interface View2 extends BaseView<Presenter> {
        void showMiscError(String message);

        void showMiscMessage(String message);

        void showMiscState(boolean z);
    }
}
