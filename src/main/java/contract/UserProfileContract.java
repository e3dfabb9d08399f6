/*
 * Declares modifying user info and uploading an avatar Bitmap on View2, and Presenter methods that
 * take the uploaded UserBean or a UserBean Result with the name.
 */
package contract;

import android.graphics.Bitmap;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;

/**
 * 用途  用户中心信息
 */
public interface UserProfileContract {

    interface Presenter extends BaseView<View2> {

        void uploadSuccess(UserBean data);

        void showModifyResult(Result<UserBean> result, String name);

    }

    interface View2 extends LoadingView {

        void modifyUserInfo(UserBean userBean, String name);

        void uploadAvatar(Bitmap bitmap);

    }
}
