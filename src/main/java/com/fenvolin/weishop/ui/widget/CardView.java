/*
 * Builds a shop summary card as a FrameLayout that inflates its own layout and then applies
 * settings gathered by the nested Builder. Builder collects texts, image URLs, visibility flags,
 * placeholder drawables, tag labels, font sizes and click listeners, and build() passes itself to
 * the constructor. The constructor copies those values into fields, makes sure ImageHunter is
 * initialised, and then calls initView to look up the child views and apply every setting. After
 * construction, the public setters change texts, images and visibility directly. While the ads
 * guide is shown, each measure pass resizes the head-left view from the ads view's measured width,
 * and animated ad icons are kept in a list so stopGif can stop them.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.fenvolin.weishop.ui.components.R;
import com.fenvolin.weishop.ui.util.DensityUtil;
import com.fenvolin.weishop.ui.util.UiUtil;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.glidehunter.GlideHunterFactory;
import com.qualator.lib.imagehunter.impl.DrawableTarget;

import java.util.ArrayList;

/**
 * 回头客CardView
 */

public class CardView extends FrameLayout{
    private Context mContext;
    private String mIcon;
    private String mName;
    private String mOtherInfoStr;
    private String mAtt;
    private String mAnn;
    private ArrayList<String> mGoods;
    /**
     * Read again by showAdsGuide to choose the ads top margin, so it must hold the builder value
     * before initView runs; hideTitle() changes only the view, not this field.
     */
    private boolean mHideTitle;
    private boolean mHideSignatureView;
    private boolean mHideEdit;
    private boolean mHideAttention;
    private boolean mHideGoodsHolder;
    private boolean mHideHeadArrow;
    private boolean mHideTagsView;
    /**
     * Read on every measure pass by measureChildWithMargins, so it has to be updated together with
     * the ads visibility, which showAdsGuide does.
     */
    private boolean mShowAdsGuide;
    /**
     * When true, an empty goods list shows the "no goods" tile, which has no click listener; when
     * false, it shows the "add goods" tile wired to mAddGoodsListener.
     */
    private boolean mDefaultGoodsHolder;
    private int mNoGoodsHolder;
    private int mAddGoodsHolder;
    private int mDefaultPlaceholder;
    private OnClickListener mAddGoodsListener;
    private OnClickListener mEditClickListener;
    private OnClickListener mCardClickListener;
    private OnClickListener mSayClickListener;
    private OnClickListener mAdsClickListener;
    private OnClickListener mAnalysisListener;
    private OnClickListener mTodoTaskListener;
    /**
     * Used only by setGoodsShowBar to size the goods tiles; a value of 0 or less switches to the
     * screen width.
     */
    private int mCardWidth;
    /**
     * -1 means no custom margin. The builder only accepts 0 to 17, so any other value means the
     * default 17dp margin is used.
     */
    private int mAdsRightMargin = -1;
    private RelativeLayout mSignatureView;
    private TextView mShopName;
    private TextView mOtherInfo;
    private TextView mAttention;
    private ImageView mShopIcon;
    private TextView mCardEdit;
    private TextView mAnnouncement;
    private LinearLayout mGoodsShowBar;
    private View mTitleView;
    private ImageView mHeadArrow;
    private View mCardContainer;
    private TextTagView mCrmNumView;
    private TextTagView mRepurchaseNumView;
    private TextTagView mCollectNumView;
    private TextTagView mRemarkNumView;
    private View mTagsView;
    private TextView mAdsText;
    private ImageView mAdsIcon;
    private RelativeLayout mAds;
    private View mHeadLeftView;
    private View mToDoView;
    private ImageView mToDoImage;
    private TextView mToDoName;
    private int mTagsNameFontSize;
    private int mTagsNumFontSize;
    private String[] mTagsNameStr;
    /**
     * Holds every animated ad drawable that was started, so stopGif can stop all of them; without
     * stopGif it grows by one on each animated ad load.
     */
    private ArrayList<Animatable> mGifList = new ArrayList<>();
    private boolean[] mShowDividers;
    private boolean mNeedRipple;


    /**
     * Builder fields must all be copied before initView, because initView and the setters it calls
     * read these fields rather than the builder.
     */
    public CardView(Context context, Builder builder) {
        super(context);
        // Required for the getChildDrawingOrder override below to take effect; without it the
        // framework ignores the override and draws children in index order.
        setChildrenDrawingOrderEnabled(true);
        mContext = context;
        mIcon = builder.mShopIconUrl;
        mName = builder.mShopNameStr;
        mOtherInfoStr = builder.mOtherInfoStr;
        mAtt = builder.mAttentionStr;
        mAnn = builder.mAnnouncementStr;
        mGoods = builder.mGoodsArray;
        mHideTitle = builder.hideTitle;
        mHideSignatureView = builder.hideSignatureView;
        mHideEdit = builder.hideEdit;
        mHideAttention = builder.hideAttention;
        mHideGoodsHolder = builder.hideGoodsHolder;
        mHideHeadArrow = builder.hideHeadArrow;
        mHideTagsView = builder.hideTagsView;
        mShowAdsGuide = builder.showAdsGuide;
        mDefaultGoodsHolder = builder.defaultGoodsHolder;
        mNoGoodsHolder = builder.noGoodsHolderDrawable;
        mAddGoodsHolder = builder.addGoodsHolderDrawable;
        mDefaultPlaceholder = builder.defaultHolderDrawable;
        mAddGoodsListener = builder.mAddGoodsListener;
        mEditClickListener = builder.mEditClickListener;
        mCardClickListener = builder.mCardClickListener;
        mSayClickListener = builder.mSayClickListener;
        mAdsClickListener = builder.mAdsClickListener;
        mAnalysisListener = builder.mAnalysisListener;
        mTodoTaskListener = builder.mTodoTaskListener;
        mCardWidth = builder.cardWidth;
        mAdsRightMargin = builder.adsRightMargin;
        mTagsNameFontSize = builder.mTagsNameFontSize;
        mTagsNumFontSize = builder.mTagsNumFontSize;
        mShowDividers = builder.mShowDividers;
        mTagsNameStr = builder.mTagsNames;
        mNeedRipple = builder.needRipple;
        // Initialises the image loader once per process, on the first card built, so later
        // setShopIcon and setGoodsShowBar calls have a loader to use.
        if(!ImageHunter.isInitialized()){
            ImageHunter.init(new GlideHunterFactory());
        }
        initView();
    }

    /**
     * Binds each child view and its click listener, then pushes every stored setting through the
     * public setters, so constructing a card and calling those setters give the same result.
     */
    private void initView(){
        // Because a non-null root is passed, inflate attaches the layout to this card and returns
        // the root, so parent is the CardView itself and the card click listener covers the whole
        // card.
        View parent = LayoutInflater.from(mContext).inflate(R.layout.ui_comp_cardview, this);
        mCardContainer = findViewById(R.id.ui_comp_card);
        mTitleView = findViewById(R.id.ui_comp_title);
        mShopIcon = (ImageView)findViewById(R.id.ui_comp_head_icon);
        mShopName = (TextView)findViewById(R.id.ui_comp_head_name);
        mOtherInfo = (TextView) findViewById(R.id.ui_comp_head_other_info);
        mAttention = (TextView)findViewById(R.id.ui_comp_head_attention);
        mCardEdit = (TextView)findViewById(R.id.ui_comp_edit);
        mAnnouncement = (TextView)findViewById(R.id.ui_comp_head_signature);
        mGoodsShowBar = (LinearLayout)findViewById(R.id.ui_comp_goods);
        mSignatureView = (RelativeLayout)findViewById(R.id.ui_comp_head_signatureView);
        mHeadArrow = (ImageView)findViewById(R.id.head_arrow);
        mTagsView = findViewById(R.id.ui_comp_tags);
        mAds = (RelativeLayout)findViewById(R.id.ui_comp_ads);
        mAdsIcon = (ImageView)findViewById(R.id.ui_comp_ads_icon);
        mAdsText = (TextView)findViewById(R.id.ui_comp_ads_text);
        mHeadLeftView = findViewById(R.id.ui_comp_head_left);
        mCrmNumView = (TextTagView) findViewById(R.id.crm_num);
        mRepurchaseNumView = (TextTagView) findViewById(R.id.repurchase_num);
        mCollectNumView = (TextTagView) findViewById(R.id.collect_num);
        mRemarkNumView = (TextTagView) findViewById(R.id.remark_num);
        mToDoView = findViewById(R.id.ui_comp_todo_view);
        mToDoImage = (ImageView) findViewById(R.id.ui_comp_todo_icon);
        mToDoName = (TextView)findViewById(R.id.ui_comp_todo_name);
        findViewById(R.id.ui_comp_edit).setOnClickListener(mEditClickListener);
        mRemarkNumView.setOnClickListener(mSayClickListener);
        parent.setOnClickListener(mCardClickListener);
        mAds.setOnClickListener(mAdsClickListener);
        findViewById(R.id.ui_comp_analysis).setOnClickListener(mAnalysisListener);
        mToDoView.setOnClickListener(mTodoTaskListener);

        // showAdsGuide runs after the field copies, so its margin choice can read mHideTitle and
        // mAdsRightMargin. The tag setters come after hideTagsView, so the tags are set up even
        // when the tags row starts hidden.
        setShopIcon(mIcon);
        setShopName(mName);
        setOtherInfo(mOtherInfoStr);
        setAttention(mAtt);
        setAnnouncement(mAnn);
        setGoodsShowBar(mGoods);
        hideTitle(mHideTitle);
        hideEdit(mHideEdit);
        hideSignatureView(mHideSignatureView);
        hideAttention(mHideAttention);
        hideGoodsHolder(mHideGoodsHolder);
        hideHeadArrow(mHideHeadArrow);
        hideTagsView(mHideTagsView);
        showAdsGuide(mShowAdsGuide);
        showTagsDivider(mShowDividers);
        setTagsNameFontSize(mTagsNameFontSize);
        setTagsNumFontSize(mTagsNumFontSize);
        setTagsName(mTagsNameStr);
        needRipple(mNeedRipple);
    }

    /**
     * Reverses the drawing order so the first child is drawn last and appears on top. With 3
     * children, i=0 returns 2 and i=2 returns 0.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // 倒序绘制子 View
        return childCount - i - 1;
    }

    /**
     * FrameLayout calls this once per child while measuring. The head-left width is rewritten
     * before each non-ads child is measured, so any width set elsewhere, such as in setAdsIcon, is
     * replaced on the next pass while the ads guide is shown.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if(mShowAdsGuide){
            if(child != mAds){
                // The width comes from the ads view's last measured width. The head-left view is
                // then sized to match it, less a gap that depends on the right margin.
                int width = mAds.getMeasuredWidth();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mHeadLeftView.getLayoutParams();
                // With a custom right margin, the width is reduced by 30dp minus the
                // mAdsRightMargin value, which is also converted from dp to px
                // here.
                if(mAdsRightMargin != -1){
                    // With mAdsRightMargin = 17 the gap is 30dp - 17dp = 13dp, the same as the
                    // default path. With 0 the full 30dp is taken off, so the ads width should be
                    // at least 30dp in px.
                    int margin = DensityUtil.dip2px(mContext,30.0F) - DensityUtil.dip2px(mContext,mAdsRightMargin);
                    width -= margin;
                }else{
                    // The default path subtracts only when the width is at least 13dp in px,
                    // so the result never goes below zero.
                    if(width >= DensityUtil.dip2px(mContext,13.0F)){
                        width -= DensityUtil.dip2px(mContext,13.0F);
                    }
                }
                // Only the layout-params object is changed here, without setLayoutParams. The
                // super call right after still measures with the new width.
                layoutParams.width = width;
            }
        }else{
            if(child != mAds){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mHeadLeftView.getLayoutParams();
                // Undoes the ads-driven width once the guide is hidden; showAdsGuide(false) calls
                // requestLayout so that this branch runs.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    /**
     * 隐藏标题
     * @param hide
     */
    public void hideTitle(boolean hide){
        if(hide){
            mTitleView.setVisibility(GONE);
        }else {
            mTitleView.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏信息栏
     * @param hide
     */
    public void hideSignatureView(boolean hide) {
        if(hide){
            mSignatureView.setVisibility(GONE);
        }else{
            mSignatureView.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏商品栏
     * @param hide
     */
    public void hideGoodsHolder(boolean hide){
        if(hide){
            mGoodsShowBar.setVisibility(GONE);
        }else {
            mGoodsShowBar.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏右侧箭头
     * @param hide
     */
    public void hideHeadArrow(boolean hide){
        if(hide){
            mHeadArrow.setVisibility(GONE);
        }else {
            mHeadArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * INVISIBLE, not GONE, so the head-left view keeps its place in the layout while the ads view
     * is drawn where it was.
     */
    public void hideHeadLeftView(boolean hide){
        if(hide){
            mHeadLeftView.setVisibility(INVISIBLE);
        }else{
            mHeadLeftView.setVisibility(VISIBLE);
        }
    }

    /**
     * Stores the flag first, because measureChildWithMargins reads the field and not the ads
     * view's visibility.
     */
    public void showAdsGuide(boolean showAdsGuide){
        mShowAdsGuide = showAdsGuide;
        if(showAdsGuide){
            mAds.setVisibility(VISIBLE);
            hideHeadLeftView(true);
            // The cast assumes the ads view's parent gives it margin-capable layout params. The
            // right margin and top margin set below place the ads view beside the head area.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mAds.getLayoutParams();
            if(mAdsRightMargin != -1){
                layoutParams.rightMargin = DensityUtil.dip2px(mContext,mAdsRightMargin);
            }else{
                layoutParams.rightMargin = DensityUtil.dip2px(mContext,17.0F);// 广告边距
            }
            // The top margin depends on the mHideTitle field set by the builder, so calling
            // hideTitle() later does not move the ads view.
            if(mHideTitle){
                layoutParams.topMargin = DensityUtil.dip2px(mContext,7.0F);// 配合标题隐藏
            }else{
                layoutParams.topMargin = DensityUtil.dip2px(mContext,39.0F);// 显示标题
            }
            // Setting the params back requests a new layout, so the new margins and the head-left
            // width are applied.
            mAds.setLayoutParams(layoutParams);
        }else{
            // INVISIBLE keeps the ads view's space, and it still takes part in measuring, with its
            // width ignored by the branch that resets the head-left width.
            mAds.setVisibility(INVISIBLE);
            hideHeadLeftView(false);
            this.requestLayout();// 需要重置宽度
        }
    }

    /**
     * Arrays that do not have exactly 4 entries are ignored. Entries map in order to the
     * customer-count, repurchase, collect and remark tags.
     */
    public void setTagsName(String[] tagNames){
        if(tagNames.length != 4) return;
        mCrmNumView.setTagName(tagNames[0]);
        mRepurchaseNumView.setTagName(tagNames[1]);
        mCollectNumView.setTagName(tagNames[2]);
        mRemarkNumView.setTagName(tagNames[3]);
    }

    /**
     * The builder rejects sizes of 0 or less and defaults to 12, so the value passed here is
     * always positive when it comes from the builder.
     */
    private void setTagsNameFontSize(int fontSize){
        mCrmNumView.setNameFontSize(fontSize);
        mRepurchaseNumView.setNameFontSize(fontSize);
        mCollectNumView.setNameFontSize(fontSize);
        mRemarkNumView.setNameFontSize(fontSize);
    }

    /**
     * The same validation applies as for name size, with a default of 18; the value goes unchanged
     * to each TextTagView.
     */
    private void setTagsNumFontSize(int fontSize){
        mCrmNumView.setNumFontSize(fontSize);
        mRepurchaseNumView.setNumFontSize(fontSize);
        mCollectNumView.setNumFontSize(fontSize);
        mRemarkNumView.setNumFontSize(fontSize);
    }

    /**
     * Uses the same 4-entry rule and tag order as setTagsName. The builder default shows a divider
     * only on the remark tag.
     */
    private void showTagsDivider(boolean[] show){
        if(show.length != 4) return;
        mCrmNumView.showDivider(show[0]);
        mRepurchaseNumView.showDivider(show[1]);
        mCollectNumView.showDivider(show[2]);
        mRemarkNumView.showDivider(show[3]);
    }

    /**
     * Only acts when ripple is turned off. Then it replaces the backgrounds of the content area,
     * the analysis button and the remark tag with a plain drawable; with true, the layout's own
     * backgrounds stay in place.
     */
    private void needRipple(boolean needRipple){
        if(!needRipple){
            // setBackground exists from API 16; older devices need the deprecated
            // setBackgroundDrawable. Each view gets its own drawable from a separate getDrawable
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                findViewById(R.id.ui_comp_content).setBackground(ContextCompat.getDrawable(mContext,R.drawable.ui_comp_deafult));
                findViewById(R.id.ui_comp_analysis).setBackground(ContextCompat.getDrawable(mContext,R.drawable.ui_comp_deafult));
                mRemarkNumView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.ui_comp_deafult));
            }else{
                findViewById(R.id.ui_comp_content).setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.ui_comp_deafult));
                findViewById(R.id.ui_comp_analysis).setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.ui_comp_deafult));
                mRemarkNumView.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.ui_comp_deafult));
            }
        }
    }

    /**
     * Shows or hides the badge on the remark tag, which is the tag that also carries the "say"
     * click listener.
     */
    public void showRemarkBadge(boolean show){
        mRemarkNumView.showBadge(show);
    }

    /**
     * Each tag has a number setter and a name setter, so one label can be changed after
     * construction without passing a full 4-entry array.
     */
    public void setCrmNum(String crmNum){
        mCrmNumView.setTagNum(crmNum);
    }

    public void setCrmName(String crmName){
        mCrmNumView.setTagName(crmName);
    }

    public void setRepurchaseNum(String repurchaseNum){
        mRepurchaseNumView.setTagNum(repurchaseNum);
    }

    public void setRepurchaseName(String repurchaseName){
        mRepurchaseNumView.setTagName(repurchaseName);
    }

    public void setCollectNum(String collectNum){
        mCollectNumView.setTagNum(collectNum);
    }

    public void setCollectName(String collectName){
        mCollectNumView.setTagName(collectName);
    }

    public void setRemarkNum(String remarkNum){
        mRemarkNumView.setTagNum(remarkNum);
    }

    public void setRemarkName(String remarkName){
        mRemarkNumView.setTagName(remarkName);
    }

    /**
     * The builder hides the edit button by default, so it appears only when hideEdit(false) was
     * set or this is called.
     */
    public void hideEdit(boolean hide){
        if(hide){
            mCardEdit.setVisibility(GONE);
        }else {
            mCardEdit.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏“关注”
     * @param hide
     */
    public void hideAttention(boolean hide){
        if(hide){
            mAttention.setVisibility(GONE);
        }else {
            mAttention.setVisibility(VISIBLE);
        }
    }

    /**
     * The tags row is hidden by default in the builder, while the tag names, sizes and dividers
     * are still applied in initView.
     */
    public void hideTagsView(boolean hide){
        if(hide){
            mTagsView.setVisibility(GONE);
        }else{
            mTagsView.setVisibility(VISIBLE);
        }
    }


    /**
     * Shows the default shop-head image until the url loads. The loader is given the application
     * context rather than the card's context.
     */
    public void setShopIcon(String url){
        ImageHunter.with(mContext.getApplicationContext())
                .placeholder(R.drawable.ui_comp_shop_head_default_img)
                .load(url).into(mShopIcon);
    }

    /**
     * A custom target is used instead of loading straight into the view, so the result can be
     * checked for animation and the head-left width adjusted after it loads.
     */
    public void setAdsIcon(String url){
        ImageHunter.with(mContext.getApplicationContext())
                .placeholder(R.drawable.ui_comp_advertising_guide)
                .load(url)
                .into(new DrawableTarget(mAdsIcon){
                    @Override
                    public void onLoadCompleted(Object model, Drawable resource) {
                        mAdsIcon.setImageDrawable(resource);
                        // Animated results, such as GIFs, are started here and recorded so stopGif
                        // can stop them later.
                        if(resource instanceof Animatable){
                            mGifList.add((Animatable) resource);
                            ((Animatable) resource).start();
                        }
                        // Sets the head-left width to the icon view's current laid-out width, not
                        // to the drawable's size. The next measure pass replaces it while the ads
                        // guide is shown.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mHeadLeftView.getLayoutParams();
                        layoutParams.width = mAdsIcon.getWidth();
                        mHeadLeftView.setLayoutParams(layoutParams);
                    }
                });
    }

    /**
     * Same flow as the url overload, but loads from a drawable resource id.
     */
    public void setAdsIcon(int resId) {
        ImageHunter.with(mContext.getApplicationContext())
                .placeholder(R.drawable.ui_comp_advertising_guide)
                .load(resId)
                .into(new DrawableTarget(mAdsIcon){
                    @Override
                    public void onLoadCompleted(Object model, Drawable resource) {
                        mAdsIcon.setImageDrawable(resource);
                        if(resource instanceof Animatable){
                            mGifList.add((Animatable) resource);
                            ((Animatable) resource).start();
                        }
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mHeadLeftView.getLayoutParams();
                        layoutParams.width = mAdsIcon.getWidth();
                        mHeadLeftView.setLayoutParams(layoutParams);
                    }
                });
    }

    /**
     * Colours and backgrounds apply to the inner card container, not to this FrameLayout, so the
     * area outside the container keeps its own background.
     */
    public void setCardBackgroundColor(@ColorInt  int color){
       mCardContainer.setBackgroundColor(color);
    }

    /**
     * Uses the same API 16 split as needRipple; a null drawable is passed straight through to the
     * view.
     */
    public void setCardBackgroundDrawable(Drawable drawable){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mCardContainer.setBackground(drawable);
        }else{
            mCardContainer.setBackgroundDrawable(drawable);
        }
    }

    public void setCardBackgroundDrawable(@DrawableRes int resId){
        mCardContainer.setBackgroundResource(resId);
    }

    /**
     * Stops every tracked animation and empties the list, so a second call does nothing until
     * another animated ad icon loads.
     */
    public void stopGif(){
        if(mGifList.size() != 0){
            for(Animatable item :mGifList){
                item.stop();
            }
            mGifList.clear();
        }
    }

    public void setAdsText(String text){
        mAdsText.setText(text);
    }

    public void setShopName(String shopName){
        mShopName.setText(shopName);
    }

    /**
     * Unlike the other text setters, this one also stores the value in mOtherInfoStr.
     */
    public void setOtherInfo(String otherInfo) {
        mOtherInfoStr = otherInfo;
        mOtherInfo.setText(otherInfo);
    }

    public void setAttention(String attention){
        mAttention.setText(attention);
    }

    public void setAnnouncement(String announcement){
        mAnnouncement.setText(announcement);
    }

    /**
     * Rebuilds the goods bar from scratch on every call and makes square tiles, a quarter of the
     * available width each. With mCardWidth=1000 and 59dp being 120 px, the size
     * is (1000-120)/4 = 220. Integer division drops any remainder.
     */
    public void setGoodsShowBar(ArrayList<String> shopGoods){
        mGoodsShowBar.removeAllViews();
        int size = 0;
        // A card width of 0 or less (the builder default) falls back to the screen width
        // with 75 taken off instead of 59.
        if(mCardWidth <= 0){
            size = (UiUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext,75.0F)) / 4;
        }else{
            size = (mCardWidth - DensityUtil.dip2px(mContext,59.0F)) / 4;
        }
        // An empty or null list produces a single placeholder tile. With the builder's seeded
        // default list, this branch is reached only after setGoodsArray gives an empty or null
        // list.
        if(shopGoods == null || shopGoods.size() == 0){
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if(mDefaultGoodsHolder){
                // A placeholder id of 0 means none was set, so the built-in drawable is used
                // instead.
                imageView.setImageResource(mNoGoodsHolder == 0 ? R.drawable.ui_comp_no_goods : mNoGoodsHolder);
            }else{
                imageView.setImageResource(mAddGoodsHolder == 0 ? R.drawable.ui_comp_add_goods : mAddGoodsHolder);
                imageView.setOnClickListener(mAddGoodsListener);
            }
            // The view is added before its params are read, because addView gives it default
            // layout params from the LinearLayout; without this, getLayoutParams would return
            // null.
            mGoodsShowBar.addView(imageView);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.height = size;
            lp.width = size;
            imageView.setLayoutParams(lp);
        }else{
            // At most 4 tiles are shown: with 6 urls only the first 4 load, which matches the
            // quarter-width tile size.
            int shopGoodsSize = shopGoods.size() > 4 ? 4 : shopGoods.size();
            for(int i = 0;i < shopGoodsSize;i++){
                ImageView goodsImage = new ImageView(mContext);
                goodsImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mGoodsShowBar.addView(goodsImage);
                // The cast works because LinearLayout's default params support margins, so a left
                // margin can be set.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) goodsImage.getLayoutParams();
                lp.width = size;
                lp.height = size;
                // Only tiles after the first get a 5dp left gap, so 4 tiles have 3 gaps.
                if(i != 0){
                    lp.leftMargin = DensityUtil.dip2px(mContext,5.0F); // 默认间距
                }
                goodsImage.setLayoutParams(lp);
                ImageHunter.with(mContext.getApplicationContext())
                        .placeholder(mDefaultPlaceholder ==  0 ?R.drawable.ui_comp_shop_head_default_img : mDefaultPlaceholder)
                        .load(shopGoods.get(i))
                        .into(goodsImage);
            }
        }
    }

    /**
     * @param show 为false时，完全不占位置
     */
    public void showTodoView(boolean show){
        if(show){
            mToDoView.setVisibility(VISIBLE);
        }else{
            mToDoView.setVisibility(GONE);
        }
    }

    public void setTodoName(String todoName){
        mToDoName.setText(todoName);
    }

    /**
     * TextUtils.isEmpty treats null and "" the same, so both hide the icon instead of loading it.
     * No placeholder is set for this load.
     */
    public void setTodoIcon(String url){
        if(TextUtils.isEmpty(url)){
            mToDoImage.setVisibility(GONE);
        }else{
            mToDoImage.setVisibility(VISIBLE);
            ImageHunter.with(mContext.getApplicationContext())
                    .load(url).into(mToDoImage);
        }
    }


    /**
     * -1 is the value that means hide here; any other id, 0 included, is loaded.
     */
    public void setTodoIcon(int resId){
        if(resId == -1){
            mToDoImage.setVisibility(GONE);
        }else{
            mToDoImage.setVisibility(VISIBLE);
            ImageHunter.with(mContext.getApplicationContext())
                    .load(resId).into(mToDoImage);
        }
    }


    /**
     * Collects all settings as plain fields and hands itself to the CardView constructor; invalid
     * values are dropped silently, keeping the previous or default value.
     */
    public static class Builder{
        /**
         * Public and set only in the constructor; build() uses it to create the view.
         */
        public Context mContext;
        private String mShopIconUrl;
        private String mShopNameStr;
        private String mOtherInfoStr;
        private String mAttentionStr;
        private String mAnnouncementStr;
        private OnClickListener mAddGoodsListener;
        private OnClickListener mEditClickListener;
        private OnClickListener mCardClickListener;
        private OnClickListener mSayClickListener;
        private OnClickListener mAdsClickListener;
        private OnClickListener mAnalysisListener;
        private OnClickListener mTodoTaskListener;
        /**
         * The default labels for the four tags, in the order customer count, return rate,
         * collections and customer remarks, as used by setTagsName.
         */
        private String[] mTagsNames = {"客户总数","回头率","收藏量","回头客说"};
        /**
         * One flag per tag in the same order; by default only the last tag shows a divider.
         */
        private boolean[] mShowDividers = {false,false,false,true};
        private int mTagsNameFontSize = 12;
        private int mTagsNumFontSize = 18;

        /**
         * 隐藏 CardView 的标题
         */
        private boolean hideTitle = false;
        /**
         * 隐藏编辑
         */
        private boolean hideEdit = true;
        /**
         * 隐藏"关注"
         */
        private boolean hideAttention = false;
        /**
         * 隐藏商户信息所在的区域
         */
        private boolean hideSignatureView = false;
        /**
         * 隐藏商品栏
         */
        private boolean hideGoodsHolder = false;
        /**
         * 隐藏右侧的箭头
         */
        private boolean hideHeadArrow = false;
        /**
         * 展示推荐广告位
         */
        private boolean showAdsGuide = false;

        /**
         * 隐藏标签栏
         */
        private boolean hideTagsView = true;
        /**
         * 无商品时使用“无商品”占位图，否则使用“添加商品”占位图
         */
        private boolean defaultGoodsHolder = false;
        /**
         * 水波纹效果
         */
        private boolean needRipple = true;

        /**
         * A value of 0 means not set, so setGoodsShowBar falls back to its built-in drawables.
         */
        private int noGoodsHolderDrawable = 0;
        private int addGoodsHolderDrawable = 0;
        private int defaultHolderDrawable = 0;
        /**
         * 0 or less means the goods tile size is worked out from the screen width instead.
         */
        private int cardWidth = 0;// 限定卡片宽度
        /**
         * -1 means the default 17dp ads margin; setAdsRightMargin only replaces it with a value
         * from 0 to 17.
         */
        private int adsRightMargin = -1;// 限定广告位的右边距
        private ArrayList<String> mGoodsArray = new ArrayList<>();

        /**
         * Seeds the goods list with one resource URI for the default shop image, so a card built
         * without setGoodsArray shows one tile with that image instead of the empty placeholder.
         */
        public Builder(Context context){
            mContext = context;
            mGoodsArray.add(UiUtil.getResourceUri(context, R.drawable.ui_comp_shop_head_default_img));
        }

        /**
         * 设置 商户 icon 图片
         * @param iconUrl url 地址
         * @return
         */
        public Builder setShopIcon(String iconUrl){
            mShopIconUrl = iconUrl;
            return this;
        }

        /**
         * 设置商户名
         * @param name 商户名
         * @return
         */
        public Builder setShopName(String name){
            mShopNameStr = name;
            return this;
        }

        /**
         * 设置商户其他信息
         * @param otherInfo 其他信息
         * @return
         */
        public Builder setOtherInfo(String otherInfo){
            mOtherInfoStr = otherInfo;
            return this;
        }

        /**
         * 设置商户关注人数
         * @param attentionStr 人数
         * @return
         */
        public Builder setAttention(String attentionStr){
            mAttentionStr = attentionStr;
            return this;
        }

        /**
         * 设置商户公告
         * @param announcementStr
         * @return
         */
        public Builder setAnnouncement(String announcementStr){
            mAnnouncementStr = announcementStr;
            return this;
        }

        /**
         * 设置货架数据
         * @param goodsArray goodArray的图片地址
         * @return
         */
        public Builder setGoodsArray(ArrayList<String> goodsArray){
            // Replaces the seeded list outright. Passing null or an empty list is what shows the
            // add-goods or no-goods placeholder.
            mGoodsArray = goodsArray;
            return this;
        }

        public Builder hideSignatureView(boolean hide){
            hideSignatureView = hide;
            return this;
        }

        public Builder hideTitle(boolean hide){
            hideTitle = hide;
            return this;
        }

        public Builder hideGoodsHolder(boolean hide){
            hideGoodsHolder = hide;
            return this;
        }

        public Builder hideHeadArrow(boolean hide){
            hideHeadArrow = hide;
            return this;
        }

        public Builder hideEdit(boolean hide){
            hideEdit = hide;
            return this;
        }

        public Builder showAdsGuide(boolean show){
            showAdsGuide = show;
            return this;
        }

        public Builder hideTagsView(boolean hide){
            hideTagsView = hide;
            return this;
        }

        public Builder hideAttention(boolean hide){
            hideAttention = hide;
            return this;
        }

        public Builder withDefaultGoodsHolder(boolean isDefault){
            defaultGoodsHolder = isDefault;
            return this;
        }

        public Builder setNoGoodsPlaceholder(@DrawableRes int noGoodsHolder){
            noGoodsHolderDrawable = noGoodsHolder;
            return this;
        }

        public Builder setAddGoodsPlaceholder(@DrawableRes int addGoodsHolder){
            addGoodsHolderDrawable = addGoodsHolder;
            return this;
        }

        public Builder setDefaultPlaceholder(@DrawableRes int defaultHolder){
            defaultHolderDrawable = defaultHolder;
            return this;
        }

        /**
         * Arrays that do not have exactly 4 entries are ignored, keeping the current names.
         */
        public Builder setTagsName(String[] tagsName){
            if(tagsName.length != 4){
                return this;
            }
            mTagsNames = tagsName;
            return this;
        }

        /**
         * Sizes of 0 or less are ignored, so the 12 default or the last valid value stays.
         */
        public Builder setTagsFontSize(int fontSize){
            if(fontSize <= 0){
                return this;
            }
            mTagsNameFontSize = fontSize;
            return this;
        }

        public Builder setTagsNumFontSize(int fontSize){
            if(fontSize <= 0){
                return this;
            }
            mTagsNumFontSize = fontSize;
            return this;
        }

        /**
         * Arrays that do not have exactly 4 entries are ignored, keeping the current divider
         * flags.
         */
        public Builder showTagsDivider(boolean[] showD ){
            if(showD.length != 4){
                return this;
            }
            mShowDividers = showD;
            return this;
        }

        public Builder setAddGoodsListener(OnClickListener addGoodsListener){
            this.mAddGoodsListener = addGoodsListener;
            return this;
        }

        public Builder setEditListener(OnClickListener editClickListener){
            this.mEditClickListener = editClickListener;
            return this;
        }

        public Builder setCardClickListener(OnClickListener cardClickListener){
            this.mCardClickListener = cardClickListener;
            return this;
        }

        public Builder setSayClickListener(OnClickListener sayClickListener){
            this.mSayClickListener = sayClickListener;
            return this;
        }

        public Builder setAdsClickListener(OnClickListener adsClickListener){
            this.mAdsClickListener = adsClickListener;
            return this;
        }

        public Builder setAnalysisListener(OnClickListener analysisListener){
            this.mAnalysisListener = analysisListener;
            return this;
        }

        public Builder setTodoTaskListener(OnClickListener todoTaskListener){
            this.mTodoTaskListener = todoTaskListener;
            return this;
        }

        /**
         * 设置卡片宽度，用于计算商品图尺寸
         * @param cardWidth
         */
        public Builder setCardWidth(int cardWidth){
            this.cardWidth = cardWidth;
            return this;
        }

        /**
         * 使用此方法可以定制广告位的右边距
         * 有效范围[0,17]
         * @param adsRightMargin
         */
        public Builder setAdsRightMargin(int adsRightMargin){
            if(adsRightMargin >= 0 && adsRightMargin <= 17){
                this.adsRightMargin = adsRightMargin;
            }
            return this;
        }

        public Builder needRipple(boolean needRipple){
            this.needRipple = needRipple;
            return this;
        }

        /**
         * Each call builds a new CardView from the builder's current state, so one builder can
         * produce several cards; all cards share the same goods list object.
         */
        public CardView build(){
            CardView view = new CardView(mContext,this);
            return view;
        }
    }

}
