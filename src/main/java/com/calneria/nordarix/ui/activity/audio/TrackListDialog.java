/*
 * Shows an album's track catalogue in an activity styled as a bottom sheet: the window takes 70%
 * of the screen height, sits at the bottom, and holds an AlbumCatalogueFragment built from the
 * album id, track id and optional track list. The arguments come from the intent on first launch
 * and from the saved bundle after recreation, and onSaveInstanceState writes them back. Closing by
 * button, finish or back plays the bottom slide animation pair.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.fragment.audio.AlbumCatalogueFragment;

public class TrackListDialog extends BaseActivity {


    /**
     * These keys name values both in the launch intent and in the saved state bundle.
     */
    public static final String EXTRA_ALBUM_ID = "com.zhuiling.tingshu.intent_extra_param_album_id";
    public static final String EXTRA_TRACK_ID = "com.zhuiling.tingshu.intent_extra_param_track_id";
    public static final String EXTRA_TRACK_LIST = "com.zhuiling.tingshu.intent_extra_param_track_list";

    /**
     * The track id and list are only added when present; readArguments then reads 0 and null for
     * them.
     */
    public static Intent createIntent(Context packageContext, long albumId, long trackId, XMLYTrackList trackList) {
        Intent intent = new Intent(packageContext, TrackListDialog.class);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        if (trackId > 0) {
            intent.putExtra(EXTRA_TRACK_ID, trackId);
        }
        if (trackList != null) {
            intent.putExtra(EXTRA_TRACK_LIST, trackList);
        }

        return intent;
    }

    /**
     * Alias of createIntent with the same arguments.
     */
    public static Intent newIntent(Context context, long albumId, long trackId, XMLYTrackList trackList) { return createIntent(context, albumId, trackId, trackList); }


    private ImageView closeButton;
    private long albumId;
    private long trackId;
    private XMLYTrackList trackList;

    private void initCloseButton() {
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(v -> finish());
    }

    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            albumId = getIntent().getLongExtra(EXTRA_ALBUM_ID, 0);
            trackId = getIntent().getLongExtra(EXTRA_TRACK_ID, 0);
            trackList = getIntent().getParcelableExtra(EXTRA_TRACK_LIST);
        } else {
            albumId = savedInstanceState.getLong(EXTRA_ALBUM_ID);
            trackId = savedInstanceState.getLong(EXTRA_TRACK_ID);
            trackList = savedInstanceState.getParcelable(EXTRA_TRACK_LIST);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_track_list);
        readArguments(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 设置位置
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Example: a display 2000 pixels tall gives a 1400-pixel window. This replaces the
        // WRAP_CONTENT height set just above.
        p.height = (int) (display.getHeight() * 0.7); //高度设置为屏幕的0.7
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM); //设置对话框位置为屏幕底部

        initCloseButton();

        // Without both ids no fragment is added, and the dialog shows only its close button.
        if (albumId <= 0 || trackId <= 0) return;
        // After recreation the fragment manager has already restored the catalogue fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null) return;



        Fragment fragment = AlbumCatalogueFragment.newInstanceWithTrack(albumId, trackId, trackList);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong(EXTRA_ALBUM_ID, albumId);
        outState.putLong(EXTRA_TRACK_ID, trackId);
        // The list is saved even when null, and getParcelable then returns null on restore.
        outState.putParcelable(EXTRA_TRACK_LIST, trackList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish so the closing transition uses this pair instead of the
        // default animation.
        overridePendingTransition(R.anim.anl_push_bottom_in, R.anim.anl_push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anl_push_bottom_in, R.anim.anl_push_bottom_out);
    }
}
