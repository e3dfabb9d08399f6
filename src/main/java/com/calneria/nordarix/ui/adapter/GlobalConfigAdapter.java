/*
 * Renders a feed of configuration entries, each shown as one of five row layouts: a banner
 * carousel, a plain list, a list with a header, a single image card, or a footer. The constructor
 * maps each view type id to its layout, and convert sends each row to the binder for the same id.
 * Each entry's payload comes as an untyped object that the binders serialize back to JSON with
 * Gson and parse into the concrete model they need. List rows build a nested RecyclerView whose
 * layout manager, child adapter, margins and padding come from the entry's type settings. Taps go
 * either to UrlSchemeHandler with the item's link, or to ActivityNavigator using the top activity
 * from ActivityStack.
 */
package com.calneria.nordarix.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.model.BannerModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FunctionModuleModel;
import com.calneria.nordarix.model.GlobalConfigFooterModel;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.GlobalConfigTypeModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.util.ActivityNavigator;
import com.alvimex.book.manager.ActivityStack;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 全局配置适配器
 */
public class GlobalConfigAdapter extends BaseMultiItemQuickAdapter<GlobalConfigModel, BaseViewHolder> {

    /**
     * Shared Gson used for the JSON round trips and for parsing the margin and padding arrays;
     * bindFooter creates its own instance instead.
     */
    private final Gson gson = new Gson();
    /**
     * Screen width in pixels, read once when the adapter is built; bindBanner uses it as the
     * banner's width.
     */
    private int screenWidth = 0;
    private int spacing = 0;


    /**
     * Each id registered here must match a branch in convert; an id that is registered but not
     * handled there gets its layout inflated but never bound.
     */
    public GlobalConfigAdapter(@Nullable List<GlobalConfigModel> data) {
        super(data);
        screenWidth = DensityUtil.getScreenWidth();
        spacing = DensityUtil.dip2px(16);

        addItemType(-1396342996, R.layout.adapter_global_config_banner);
        addItemType(3322014, R.layout.adapter_global_config_list);
        addItemType(-1929054715, R.layout.adapter_global_config_list_with_header);
        addItemType(-790954037, R.layout.adapter_global_config_single_image_card);
        addItemType(-1086534066, R.layout.adapter_global_config_footer);
    }

    /**
     * 绑定Banner数据
     **/
    private void bindBanner(BaseViewHolder helper, GlobalConfigModel item) {
        // Sizes a full-width carousel from its first image and wires each slide's tap to that
        // slide's link.
        Banner mBanner = helper.getView(R.id.banner);

        Object data = item.getData();
        if (data == null) return;

        // The payload is turned back into JSON and parsed with a TypeToken, because getData
        // returns a plain Object and a generic List type can only reach Gson through TypeToken.
        String dataStr = gson.toJson(data);
        Type listType = new TypeToken<List<BannerModel>>() {}.getType();

        List<BannerModel> banners = gson.fromJson(dataStr, listType);


        ViewGroup.LayoutParams layoutParams = mBanner.getLayoutParams();
        // Default height is (width − 36dp) × 7 / 16; for example, a 1080px screen with 36dp =
        // 108px gives 972 / 16 × 7 = 425.25, truncated to 425.
        layoutParams.width = screenWidth;

        // 默认按 16:7 计算高度，图片链接带 w、h 参数时按其比例计算
        layoutParams.height = (int) ((layoutParams.width - DensityUtil.dip2px(36)) / 16f * 7);
        // Only the first banner's URL decides the height, so every slide shares that one ratio.
        if (banners != null && !banners.isEmpty()) {
            BannerModel bannerModel = banners.get(0);
            String imgUrl = bannerModel.getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {

                Uri imageUri = Uri.parse(imgUrl);
                String imgWidth = imageUri.getQueryParameter("w");
                String imgHeight = imageUri.getQueryParameter("h");

                if (!TextUtils.isEmpty(imgWidth) && !TextUtils.isEmpty(imgHeight)) {
                    // The w and h query values set the ratio over the same width minus 36dp; with
                    // 972px available, w=750 and h=300 give 972 / 750 × 300 = 388.8, so 388.
                    layoutParams.height = (int) ((screenWidth - DensityUtil.dip2px(36)) / Float.parseFloat(imgWidth) * Float.parseFloat(imgHeight));
                }
            }
        }
        // The edited params must be set back on the view for the new size to take effect.
        mBanner.setLayoutParams(layoutParams);

        BannerAdapter bannerAdapter = new BannerImplAdapter(banners);
        mBanner.setAdapter(bannerAdapter);
        // The listener uses the clicked position as an index into the same banners list that was
        // given to the adapter.
        bannerAdapter.setOnBannerListener((bannerData, position) -> {
            UrlSchemeHandler.handleUrlInCurrentActivity(banners.get(position).getLinkUrl());
        });

    }

    /**
     * 绑定底部数据
     **/
    private void bindFooter(BaseViewHolder helper, GlobalConfigModel item) {
        // Fills the footer's title and content from the payload; a null payload or a null parse
        // result leaves the views as they were.
        Object data = item.getData();
        if (data == null) return;

        Gson gson = new Gson();
        String dataStr = gson.toJson(data);
        GlobalConfigFooterModel footerModel = gson.fromJson(dataStr, GlobalConfigFooterModel.class);
        if (footerModel == null) return;

        TextView titleView = helper.getView(R.id.tv_title);
        titleView.setText(footerModel.getTitle());

        TextView contentView = helper.getView(R.id.tv_content);
        contentView.setText(footerModel.getContent());


    }

    /**
     * 绑定列表
     **/
    private void bindList(BaseViewHolder helper, GlobalConfigModel item) {
        // Needs both a payload and type settings, and returns early without either. It first picks
        // the nested layout manager, then lets the card type choose the model class and child
        // adapter, and finally applies margins and padding.
        Object data = item.getData();
        if (data == null) return;
        GlobalConfigTypeModel type = item.getType();
        if (type == null) return;

        String margin = type.getMargin();
        String padding = type.getPadding();

        // Margin and padding come as JSON integer arrays in dp, in left, top, right, bottom order;
        // for example "[16,8,16,0]" becomes setMargins(dip2px(16), dip2px(8), dip2px(16),
        // dip2px(0)). Either array stays null when its string is empty, and then that spacing is
        // left alone.
        Integer[] marginNumArr = null;
        Integer[] paddingNumArr = null;
        if (!TextUtils.isEmpty(margin)) {
            marginNumArr = gson.fromJson(margin, Integer[].class);
        }
        if (!TextUtils.isEmpty(padding)) {
            paddingNumArr = gson.fromJson(padding, Integer[].class);
        }

        String orientation = type.getOrientation();
        int span = type.getSpan();
        RecyclerView recyclerView = helper.getView(R.id.rv_content);


        // With no manager name the list is vertical linear. "linearLayout" (any case) is vertical
        // unless an orientation other than vertical is given, which makes it horizontal.
        // "gridLayout" uses span columns. Any other name leaves the RecyclerView with whatever
        // manager it already had.
        String layoutManager = type.getLayoutManager();
        if (TextUtils.isEmpty(layoutManager)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            if (layoutManager.equalsIgnoreCase("linearLayout")) {
                if (TextUtils.isEmpty(orientation) || orientation.equalsIgnoreCase("vertical")) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                } else {
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                }
            } else if (layoutManager.equalsIgnoreCase("gridLayout")) {
                // GridLayoutManager rejects a span below 1, so grid entries must carry a positive
                // span.
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, span));
            }
        }


        String cardType = type.getCardType();
        // A null card type stops here once the layout manager is set, and an unknown one falls to
        // the empty default, so neither changes the adapter or spacing.
        if (cardType == null) return;
        String dataStr = gson.toJson(data);
        switch (cardType) {
            case "textbook":
                Type typeBook = new TypeToken<List<Book>>() {}.getType();
                // Books go to the shared multi-type card adapter, which also takes the video,
                // audio_vertical and module lists.
                List<MultiItemEntity> books = gson.fromJson(dataStr, typeBook);
                BaseQuickAdapter baseQuickAdapterBook = new GlobalConfigCardAdapter(books);
                recyclerView.setAdapter(baseQuickAdapterBook);

                // Margins and padding are applied only when rv_content sits in a LinearLayout,
                // that is, when its params are LinearLayout.LayoutParams; the same check repeats
                // in the other cases except module.
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                    if (marginNumArr != null) {
                        params.setMargins(DensityUtil.dip2px(marginNumArr[0]), DensityUtil.dip2px(marginNumArr[1]),
                                DensityUtil.dip2px(marginNumArr[2]), DensityUtil.dip2px(marginNumArr[3]));
                    }
                    recyclerView.setLayoutParams(params);

                    if (paddingNumArr != null) {
                        recyclerView.setPadding(DensityUtil.dip2px(paddingNumArr[0]), DensityUtil.dip2px(paddingNumArr[1]),
                                DensityUtil.dip2px(paddingNumArr[2]), DensityUtil.dip2px(paddingNumArr[3]));
                    }
                }

                // The clicked item is read from the adapter's current data, not from the list
                // parsed here. Nothing happens when ActivityStack has no top activity to start the
                // book screen from.
                baseQuickAdapterBook.setOnItemClickListener((adapter, view, position) -> {
                    Object clickedItem = adapter.getData().get(position);
                    if (clickedItem instanceof Book) {
                        Activity activity = ActivityStack.getInstance().top();
                        if (activity == null) {
                            return;
                        }
                        ActivityNavigator.startBookShow(activity, (Book) clickedItem);
                    }
                });
                break;
            // Albums get their own adapter with a computed cover width; the adapter and listener
            // are set only for a non-empty list, but spacing is still applied.
            case "audio":
                Type typeAlbum = new TypeToken<List<XMLYAlbum>>() {}.getType();
                List<XMLYAlbum> albums = gson.fromJson(dataStr, typeAlbum);
                if (!albums.isEmpty()) {
                    // 屏幕宽度减去 (span + 1) 个 16dp 间距后按列数平分
                    int albumSpan = Math.max(span, 1);
                    // With span 3 on a 1080px screen where 64dp = 192px, the width is (1080 − 192)
                    // / 3 = 296. Math.max turns a span of 0 into 1, which avoids dividing by zero:
                    // (1080 − 96) / 1 = 984 when 32dp = 96px.
                    int albumCoverWidth = (DensityUtil.getScreenWidth() - DensityUtil.dip2px((albumSpan + 1) * 16)) / albumSpan;
                    BaseQuickAdapter<XMLYAlbum, BaseViewHolder> audioAdapter = new GlobalConfigCardAudioAdapter(albums, albumCoverWidth);
                    recyclerView.setAdapter(audioAdapter);
                    audioAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            Object item = adapter.getData().get(position);
                            if (item instanceof XMLYAlbum) {
                                Activity activity = ActivityStack.getInstance().top();
                                if (activity == null) {
                                    return;
                                }
                                // The album detail screen gets only the album's id.
                                ActivityNavigator.startAlbumDetail(activity, ((XMLYAlbum) item).getId());
                            }
                        }
                    });
                }

                ViewGroup.LayoutParams layoutParamsAudio = recyclerView.getLayoutParams();
                if (layoutParamsAudio instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParamsAudio;
                    if (marginNumArr != null) {
                        params.setMargins(DensityUtil.dip2px(marginNumArr[0]), DensityUtil.dip2px(marginNumArr[1]),
                                DensityUtil.dip2px(marginNumArr[2]), DensityUtil.dip2px(marginNumArr[3]));
                    }
                    recyclerView.setLayoutParams(params);

                    if (paddingNumArr != null) {
                        recyclerView.setPadding(DensityUtil.dip2px(paddingNumArr[0]), DensityUtil.dip2px(paddingNumArr[1]),
                                DensityUtil.dip2px(paddingNumArr[2]), DensityUtil.dip2px(paddingNumArr[3]));
                    }
                }
                break;
            // Videos use the shared card adapter, and a tap opens the course list for the video's
            // id.
            case "video":
                Type typeVideo = new TypeToken<List<VideoBookModel>>() {}.getType();
                List<MultiItemEntity> videos = gson.fromJson(dataStr, typeVideo);
                BaseQuickAdapter<MultiItemEntity, BaseViewHolder> videoAdapter = new GlobalConfigCardAdapter(videos);
                recyclerView.setAdapter(videoAdapter);
                videoAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Object item = adapter.getData().get(position);
                        if (item instanceof VideoBookModel) {
                            Activity activity = ActivityStack.getInstance().top();
                            if (activity == null) {
                                return;
                            }
                            ActivityNavigator.startVideoCourseList(activity, ((VideoBookModel) item).getId());
                        }
                    }
                });

                ViewGroup.LayoutParams layoutParams2 = recyclerView.getLayoutParams();
                if (layoutParams2 instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams2;
                    if (marginNumArr != null) {
                        params.setMargins(DensityUtil.dip2px(marginNumArr[0]), DensityUtil.dip2px(marginNumArr[1]),
                                DensityUtil.dip2px(marginNumArr[2]), DensityUtil.dip2px(marginNumArr[3]));
                    }
                    recyclerView.setLayoutParams(params);

                    if (paddingNumArr != null) {
                        recyclerView.setPadding(DensityUtil.dip2px(paddingNumArr[0]), DensityUtil.dip2px(paddingNumArr[1]),
                                DensityUtil.dip2px(paddingNumArr[2]), DensityUtil.dip2px(paddingNumArr[3]));
                    }
                }
                break;
            // Albums in this case go to the shared card adapter, not the audio adapter, and each
            // one's item type is overwritten with a fixed id before they are handed over.
            case "audio_vertical":
                Type typeAlbumVertical = new TypeToken<List<XMLYAlbum>>() {}.getType();
                List<MultiItemEntity> albumsVertical = gson.fromJson(dataStr, typeAlbumVertical);
                if (!albumsVertical.isEmpty()) {
                    for (MultiItemEntity multiItemEntity : albumsVertical) {
                        if (multiItemEntity instanceof XMLYAlbum) {
                            ((XMLYAlbum) multiItemEntity).setItemType(622259647);
                        }
                    }
                    BaseQuickAdapter<MultiItemEntity, BaseViewHolder> audioVerticalAdapter = new GlobalConfigCardAdapter(albumsVertical);
                    recyclerView.setAdapter(audioVerticalAdapter);
                    audioVerticalAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            Object item = adapter.getData().get(position);
                            if (item instanceof XMLYAlbum) {
                                Activity activity = ActivityStack.getInstance().top();
                                if (activity == null) {
                                    return;
                                }
                                ActivityNavigator.startAlbumDetail(activity, ((XMLYAlbum) item).getId());
                            }
                        }
                    });
                }

                ViewGroup.LayoutParams layoutParamsVerticalAudio = recyclerView.getLayoutParams();
                if (layoutParamsVerticalAudio instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParamsVerticalAudio;
                    if (marginNumArr != null) {
                        params.setMargins(DensityUtil.dip2px(marginNumArr[0]), DensityUtil.dip2px(marginNumArr[1]),
                                DensityUtil.dip2px(marginNumArr[2]), DensityUtil.dip2px(marginNumArr[3]));
                    }
                    recyclerView.setLayoutParams(params);

                    if (paddingNumArr != null) {
                        recyclerView.setPadding(DensityUtil.dip2px(paddingNumArr[0]), DensityUtil.dip2px(paddingNumArr[1]),
                                DensityUtil.dip2px(paddingNumArr[2]), DensityUtil.dip2px(paddingNumArr[3]));
                    }
                }
                break;
            // Vertical videos get a dedicated adapter typed to VideoBookModel, unlike the plain
            // video case; a tap opens the same course list.
            case "video_vertical":
                Type typeVideoVertical = new TypeToken<List<VideoBookModel>>() {}.getType();
                List<VideoBookModel> videosVertical = gson.fromJson(dataStr, typeVideoVertical);
                BaseQuickAdapter<VideoBookModel, BaseViewHolder> videoVerticalAdapter = new GlobalConfigCardVideoVerticalAdapter(videosVertical);
                recyclerView.setAdapter(videoVerticalAdapter);
                videoVerticalAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Object item = adapter.getData().get(position);
                        if (item instanceof VideoBookModel) {
                            Activity activity = ActivityStack.getInstance().top();
                            if (activity == null) {
                                return;
                            }
                            ActivityNavigator.startVideoCourseList(activity, ((VideoBookModel) item).getId());
                        }
                    }
                });

                ViewGroup.LayoutParams layoutParamsVerticalVideo = recyclerView.getLayoutParams();
                if (layoutParamsVerticalVideo instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParamsVerticalVideo;
                    if (marginNumArr != null) {
                        params.setMargins(DensityUtil.dip2px(marginNumArr[0]), DensityUtil.dip2px(marginNumArr[1]),
                                DensityUtil.dip2px(marginNumArr[2]), DensityUtil.dip2px(marginNumArr[3]));
                    }
                    recyclerView.setLayoutParams(params);

                    if (paddingNumArr != null) {
                        recyclerView.setPadding(DensityUtil.dip2px(paddingNumArr[0]), DensityUtil.dip2px(paddingNumArr[1]),
                                DensityUtil.dip2px(paddingNumArr[2]), DensityUtil.dip2px(paddingNumArr[3]));
                    }
                }
                break;
            // Each module's item type is overwritten with a fixed id before it reaches the shared
            // card adapter, and a tap passes the module's link to UrlSchemeHandler.
            case "module":
                Type typeModule = new TypeToken<List<FunctionModuleModel>>() {}.getType();
                List<MultiItemEntity> modules = gson.fromJson(dataStr, typeModule);
                if (!modules.isEmpty()) {
                    for (MultiItemEntity module : modules) {
                        if (module instanceof FunctionModuleModel) {
                            ((FunctionModuleModel) module).setItemType(-1068784020);
                        }
                    }
                    BaseQuickAdapter<MultiItemEntity, BaseViewHolder> moduleAdapter = new GlobalConfigCardAdapter(modules);
                    recyclerView.setAdapter(moduleAdapter);

                    moduleAdapter.setOnItemClickListener((adapter, view, position) -> {
                        Object clickedItem = adapter.getData().get(position);
                        if (clickedItem instanceof FunctionModuleModel) {
                            UrlSchemeHandler.handleUrlInCurrentActivity(((FunctionModuleModel) clickedItem).getLinkUrl());
                        }
                    });
                }

                ViewGroup.LayoutParams layoutParamsModule = recyclerView.getLayoutParams();
                // Unlike the other cases, spacing here is applied only when rv_content's params
                // are RecyclerView.LayoutParams.
                if (layoutParamsModule instanceof RecyclerView.LayoutParams) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layoutParamsModule;
                    if (marginNumArr != null) {
                        params.setMargins(DensityUtil.dip2px(marginNumArr[0]), DensityUtil.dip2px(marginNumArr[1]),
                                DensityUtil.dip2px(marginNumArr[2]), DensityUtil.dip2px(marginNumArr[3]));
                    }
                    recyclerView.setLayoutParams(params);

                    if (paddingNumArr != null) {
                        recyclerView.setPadding(DensityUtil.dip2px(paddingNumArr[0]), DensityUtil.dip2px(paddingNumArr[1]),
                                DensityUtil.dip2px(paddingNumArr[2]), DensityUtil.dip2px(paddingNumArr[3]));
                    }
                }
                break;
            default:
        }
    }

    /**
     * Sets up the header: the name is drawn fake-bold, and the more link is shown only when
     * moreUrl is non-empty. It then defers to bindList for the list body, so the header layout
     * must also contain rv_content.
     */
    private void bindListWithHeader(BaseViewHolder helper, GlobalConfigModel item) {
        TextView nameView = helper.getView(R.id.tv_name);
        nameView.getPaint().setFakeBoldText(true);
        nameView.setText(item.getName());
        LinearLayout moreLinker = helper.getView(R.id.ll_more_link);
        String moreUrl = item.getMoreUrl();
        if (!TextUtils.isEmpty(moreUrl)) {
            moreLinker.setVisibility(View.VISIBLE);
            // The listener captures this row's moreUrl, so a reused holder gets a fresh listener
            // on each bind.
            helper.getView(R.id.ll_more_link).setOnClickListener(v -> UrlSchemeHandler.handleUrlInCurrentActivity(moreUrl));
            String moreTitle = item.getMoreTitle();
            // If the title is empty, tv_more_title keeps whatever text it already had.
            if (!TextUtils.isEmpty(moreTitle)) {
                TextView moreTitleView = helper.getView(R.id.tv_more_title);
                moreTitleView.setText(moreTitle);
            }
        } else {
            // The link is hidden explicitly, because a recycled holder may have shown it for an
            // earlier entry.
            moreLinker.setVisibility(View.GONE);
        }
        bindList(helper, item);
    }

    /**
     * 绑定单图卡片
     **/
    private void bindSingleImageCard(BaseViewHolder helper, GlobalConfigModel item) {
        // Sizes a full-width image card from the margins and an aspect ratio, loads the image with
        // Glide, and routes a tap to the image's link.
        Object data = item.getData();
        String dataString = gson.toJson(data);
        GlobalConfigTypeModel type = item.getType();
        if (data == null || type == null) return;


        String margin = type.getMargin();
        String padding = type.getPadding();

        Integer[] marginNumArr = null;
        Integer[] paddingNumArr = null;
        if (!TextUtils.isEmpty(margin)) {
            marginNumArr = gson.fromJson(margin, Integer[].class);
        }
        if (!TextUtils.isEmpty(padding)) {
            paddingNumArr = gson.fromJson(padding, Integer[].class);
        }


        ImageView imageView = helper.getView(R.id.iv_ad);
        CardView cardView = helper.getView(R.id.cardView);


        // Sizing, image loading and the click are all inside this check, so none of them happen
        // unless cardView's params are LinearLayout.LayoutParams.
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            int marginLeft = 0;
            int marginRight = 0;
            if (marginNumArr != null) {
                marginLeft = DensityUtil.dip2px(marginNumArr[0]);
                marginRight = DensityUtil.dip2px(marginNumArr[2]);
                params.setMargins(marginLeft, DensityUtil.dip2px(marginNumArr[1]), marginRight, DensityUtil.dip2px(marginNumArr[3]));
            }
            // Only the left and right margins reduce the width; for example 1080 − 48 − 48 =
            // 984px.
            params.width = DensityUtil.getScreenWidth() - marginLeft - marginRight;
            // 默认按 1536:480 计算高度
            params.height = (int) ((params.width) * 480f / 1536f);


            if (paddingNumArr != null) {
                cardView.setPadding(DensityUtil.dip2px(paddingNumArr[0]), DensityUtil.dip2px(paddingNumArr[1]),
                        DensityUtil.dip2px(paddingNumArr[2]), DensityUtil.dip2px(paddingNumArr[3]));
            }

            // Here the payload is one BannerModel object, not a list as in bindBanner.
            BannerModel banner = gson.fromJson(dataString, BannerModel.class);
            if (banner != null) {
                String imageUrl = banner.getImageUrl();
                // A null URL is swapped for an empty string so that Uri.parse always gets a
                // non-null argument.
                Uri imageUri = Uri.parse(imageUrl == null ? "" : imageUrl);
                String imgWidth = imageUri.getQueryParameter("w");
                String imgHeight = imageUri.getQueryParameter("h");
                if (!TextUtils.isEmpty(imgWidth) && !TextUtils.isEmpty(imgHeight)) {
                    // Query w and h override the default height; with width 984, w=1200 and h=400
                    // give 984 × 400 / 1200 = 328.
                    params.height = (int) (params.width * Float.parseFloat(imgHeight) / Float.parseFloat(imgWidth));
                }

                Glide.with(mContext).load(imageUrl).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlSchemeHandler.handleUrlInCurrentActivity(banner.getLinkUrl());
                    }
                });

            }

            // The params are set last so that the image-ratio height, when present, is the one
            // that takes effect.
            cardView.setLayoutParams(params);
        }
    }


    /**
     * Sends each row to its binder by the view type registered in the constructor; an unmatched
     * type binds nothing.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, GlobalConfigModel item) {

        int type = helper.getItemViewType();
        if (type == -1396342996) {
            bindBanner(helper, item);
        } else if (type == 3322014) {
            bindList(helper, item);
        } else if (type == -1929054715) {
            bindListWithHeader(helper, item);
        } else if (type == -790954037) {
            bindSingleImageCard(helper, item);
        } else if (type == -1086534066) {
            bindFooter(helper, item);
        }
    }
}
