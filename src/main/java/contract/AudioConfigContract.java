/*
 * Loads the audio configuration, with a refresh flag, and the albums in a user's history, looked
 * up by a string user id. Each load has one success callback on the view and one error callback
 * that carries only a message.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface AudioConfigContract {
    public interface Presenter extends LoadingView {
        void loadAudioConfig(boolean refresh);

        void loadHistoryAlbums(String userId);
    }

    public interface View2 extends BaseView<Presenter> {
        void showHistoryAlbums(List<XMLYAlbum> list);

        void showAudioConfig(AudioConfigModel audioConfigModel);

        void showAudioConfigError(String message);

        void showHistoryAlbumsError(String message);
    }
}
