/*
 * Shows PPCore's promotion banners one at a time, each as a downloaded image or as an HTML page in
 * a WebView, and finishes when none is left to show. getNextId chooses the next index: the
 * APPBANNER_IDX extra when it is given, otherwise the next banner Utility allows. goNext passes
 * that index to show and finishes when it is out of range. If any banner is marked single, the
 * whole run uses single mode, which hides the hide-for-days button and makes either button close
 * the screen. finish reports the close through JSONManager.
 */
package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.List;

/**
 * PROMOTION 창 처리를 담당함. <br/>
 * 
 */
public class PPPromotionBanner extends PPBaseActivity {

    /**
     * Taken from PPCore in onCreate and shared by getNextId, show and the click handlers, which
     * index it with mCurIdx.
     */
    List<AppBanner> appBannerList;

    /**
     * Index of the banner on screen; it is -1 before the first goNext, so the forward scan starts
     * at 0.
     */
    int mCurIdx = -1;
    
    private WebView webView;
    ImageView imageView;
    ProgressBar loadingProgress;
    
    /**
     * URL of the image the current banner requested; the image callback compares against it to
     * drop results meant for an earlier banner.
     */
    String currImgUrl;
    private Button btnClose;
    private Button tvToday;
    /**
     * True when at least one banner has singleYn Y; set by ckEmergencyBanner.
     */
    boolean isSingleYN;
    
    /**
     * Banner index requested through the intent, or -1 for normal sequencing; it is only set when
     * the index lies inside the list.
     */
    private int keyBannerIdx = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!Utility.checkValidInstance(false)) {
            finish();
            return;
        }
        
        setContentView(R.layout.pp_promotion_banner);
        
        appBannerList = PPCore.getInstance().getPromotionBannerList();
        // With no banners there is nothing to display, so the activity closes before any view
        // setup.
        if (appBannerList == null || appBannerList.size() == 0) {
            finish();
            return;
        }
        
        Intent intent = getIntent();
        if (intent != null) {
            
            int idx = intent.getIntExtra("APPBANNER_IDX", -1);
            if (idx >= 0 && idx < appBannerList.size()) {
                keyBannerIdx = idx;
            }
        }
        
        Utility.initPromotionBannerUserSet(this);
        ckEmergencyBanner(appBannerList);
        
        // init must run before goNext, because show uses the views and listeners that init sets
        // up.
        init();
        goNext();
        
        
        
        return;
    }
    
    ///<---- ssl error처리

    boolean useHttp = false;
    /**
     * Holds every SslErrorHandler that arrives while the SSL popup is open, so a single answer
     * proceeds with or cancels all of them.
     */
    final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();
    
    //<---- ssl error처리
    
    private void ckEmergencyBanner(List<AppBanner> appBannerList) {

        // A single-marked banner anywhere in the list switches the whole run into single mode.
        for (AppBanner appBannerItem : appBannerList) {
            
            if (appBannerItem.getSingleYn() == YN.Y) {
                isSingleYN = true;
                break;
            }
        }
    }

    /**
     * Returns false for an index outside the list, which goNext treats as the end. Otherwise it
     * resets both views to a loading state and reveals the one the banner type needs.
     */
    final boolean show(int index) {
        if (index >= 0 && index < appBannerList.size()) {
            final AppBanner appBanner = appBannerList.get(index);
            
            webView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            imageView.setImageResource(R.drawable.pp_bg_loading);
            loadingProgress.setVisibility(View.VISIBLE);
            
            // The hide-for-days button appears only outside single mode and only when the banner
            // has a nonzero hide period.
            if (!isSingleYN && appBanner.getHideDays() != 0) {
                tvToday.setVisibility(View.VISIBLE);
                
                long hideDays = appBanner.getHideDays();
                
                
                // A period of 1 uses the "today" text; any other value, such as 3, is formatted
                // into the n-day string.
                if (hideDays == 1) {
                    tvToday.setText(getString(R.string.pp_banner_hide_today));
                } else {
                    tvToday.setText(getString(R.string.pp_banner_hide_n_day, hideDays));
                }

                
            } else {
                tvToday.setVisibility(View.INVISIBLE);
            }


            // Banner code "IMG" selects the image path; any other code loads getHtmlUrl into the
            // WebView.
            if (appBanner.getAppBannerCd().equals("IMG")) {
                imageView.setVisibility(View.VISIBLE);
                
                PPUrlImage promotionImg = new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_bg_loading ,getResources()), 
                                                         Utility.getBitmapDrawable(R.drawable.pp_bg_loading ,getResources()),
                                                         appBanner.getImgUrl());
                // Recorded before the request starts, so the callback can tell whether this banner
                // is still the current one.
                currImgUrl = appBanner.getImgUrl();
                promotionImg.getPromotionBannerImg(new PPUrlImage.Handler() {
                    
                    @Override
                    public void handleResult(Bitmap bitmap, String imgUrl) {
                        
                        
                        // A result whose URL differs belongs to a banner the user has already
                        // moved past. It is ignored, and the progress bar stays for the current
                        // banner.
                        if (currImgUrl.equals(imgUrl)) {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                // A failed download shows the error drawable in place of the
                                // loading placeholder.
                                imageView.setImageResource(R.drawable.pp_err_30);
                            }
                            loadingProgress.setVisibility(View.INVISIBLE);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                webView.setVisibility(View.VISIBLE);
                // The progress bar stays visible until onPageFinished hides it.
                webView.loadUrl(appBanner.getHtmlUrl());
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    
    private void init() {
        
        webView = (WebView) findViewById(R.id.pp_webview);
        imageView = (ImageView) findViewById(R.id.pp_imageview);
        loadingProgress = (ProgressBar) findViewById(R.id.progress_bar5);
        btnClose = (Button) findViewById(R.id.btn_close);
        tvToday = (Button) findViewById(R.id.pp_banner_check_today);
        
        if (android.os.Build.VERSION.SDK_INT > 16){
        }
        webView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.INVISIBLE);
        
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image taps react only for banners whose linkYn is Y.
                if (appBannerList.get(mCurIdx).getLinkYn() == YN.Y) {
                    ckInnerAndOpenUrl(appBannerList.get(mCurIdx).getLinkUrl());
                }
            }
        });
        
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings setting = webView.getSettings();
        // Banner pages get JavaScript, no caching, no zoom, and no saved form or password data.
        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setBuiltInZoomControls(false);
        setting.setSaveFormData(false);
        setting.setSavePassword(false);
        setting.setSupportZoom(false);
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is passed to ckInnerAndOpenUrl, and returning true keeps the
                // banner WebView from loading that URL itself.
                ckInnerAndOpenUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingProgress.setVisibility(View.INVISIBLE);
            }
            
            //<---- ssl error처리
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");
                // Only the first error opens the popup and clears the WebView. Errors that arrive
                // while the popup is open are queued and answered with the same choice.
                if (sslErrorHandlerList.isEmpty()) {
                    sslErrorHandlerList.add(handler);
                    Utility.clearWebView(view);
                    Utility.showSSLErrorPopup(PPPromotionBanner.this, error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button proceeds with every queued handler, and any
                            // other button cancels them. Clearing the list afterwards lets a later
                            // error open a new popup.
                            useHttp = which == DialogInterface.BUTTON_POSITIVE;

                            for (SslErrorHandler h : sslErrorHandlerList) {
                                if (useHttp) {
                                    h.proceed();
                                } else {
                                    h.cancel();
                                }
                            }
                            sslErrorHandlerList.clear();
                        }
                    });
                } else {
                    sslErrorHandlerList.add(handler);
                }
            }
            //----> ssl error처리
        });
        
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In single mode, closing ends the screen. Otherwise it moves on to the next
                // banner without saving any hide setting.
                if (isSingleYN) {
                    finish();
                } else {
                    try {
                        AppBanner appBanner = appBannerList.get(mCurIdx);
                        long hideDays = appBanner.getHideDays();
                        
                        if (appBanner.getHideDays() != 0) {
                        }
                        goNext();
                    } catch (Exception e) {
                       finish();
                       return;
                    }
                }
                return;
            }
        });
        
        tvToday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSingleYN) {
                    finish();
                } else {
                    try {
                        AppBanner appBanner = appBannerList.get(mCurIdx);
                        long hideDays = appBanner.getHideDays();
                        
                        if (appBanner.getHideDays() != 0) {
                            // Saves the hide period plus Utility.getTotalDays() - 1 against the
                            // banner id. For example, a period of 3 and a total-day value of 100
                            // save 102.
                            hideDays += Utility.getTotalDays() - 1 ;
                            Utility.savePromotionBannerUserSet(PPPromotionBanner.this, appBanner.getAppBannerId(), hideDays);
                        }
                        goNext();
                    } catch (Exception e) {
                       finish();
                       return;
                    }
                }
                return;
            }
        });
    }

    /**
     * Advances mCurIdx and shows that banner, finishing when show rejects the index.
     */
    final void goNext() {
        
        mCurIdx = getNextId();
        if (!show(mCurIdx)) {
            finish();
            return;
        }
    }

    private int getNextId() {

        // 10000 is the "none left" value. show rejects it as out of range for any list of at most
        // 10000 banners, so goNext finishes.
        int result = 10000;

        if (keyBannerIdx == -1) {
            // Scans forward from the banner after the current one. With three banners where
            // Utility blocks index 1, successive calls return 0, then 2, then 10000.
            for (int idx = mCurIdx + 1; idx < appBannerList.size(); ++idx) {
                if (checkCanPopupBanner(appBannerList.get(idx))) {
                    result = idx;
                    break;
                }
            }
        } else {
            
            // With a requested index, the first call returns that index and the next call returns
            // 10000, so exactly one banner is shown.
            if (mCurIdx == keyBannerIdx) {
                result = 10000;
            } else {
                result = keyBannerIdx;
            }
        }
        return result;
    }
    
    /**
     * An empty override, so the back key does not close the screen; it ends only through the
     * buttons or when no banner is left.
     */
    @Override
    public void onBackPressed() {
        
    }
    
    @Override
    public void finish() {
        super.finish();

        // When the instance check fails, or PPCore has no banners, the payload reset and the close
        // callback below are skipped.
        if (!Utility.checkValidInstance(false)) {
            return;
        }
        
        List<AppBanner> appBannerList = PPCore.getInstance().getPromotionBannerList();
        if (appBannerList == null || appBannerList.size() == 0) {
            return;
        }
        
        // Resets the stored promotion banner payload to an empty string before the close is
        // reported.
        Utility.setPromotionBannerPayload("");
        
        // JSONManager receives 1 for a normal run and 2 for single mode.
        if (!isSingleYN) {
            JSONManager.invokeOnViewClose(1);
        } else {
            JSONManager.invokeOnViewClose(2);
        }
    }

    /**
     * innerWebViewYn N opens the URL through UIHelper.openUrl, and any other value uses the
     * internal browser. It reads the banner at mCurIdx, so it must only run while a banner is
     * shown.
     */
    final void ckInnerAndOpenUrl(String url) {
        if (appBannerList.get(mCurIdx).getInnerWebViewYn() == YN.N) {
            UIHelper.openUrl(this, url);
        } else {
            UIHelper.openUrlWithInternalBrowser(this, url);
        }
    }
    
    private boolean checkCanPopupBanner(AppBanner appBannerItem) {
        // Asks Utility whether this banner id may pop up now; this decides whether getNextId skips
        // it.
        return Utility.canPopupBanner(this, appBannerItem.getAppBannerId());
    }
}
