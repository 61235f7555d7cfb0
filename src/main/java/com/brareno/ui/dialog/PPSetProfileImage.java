/*
 * Lets the user replace their profile picture, either by tapping one of the images in a
 * server-provided grid or, when the PPImpl flag allows it, through the album and camera entries
 * whose listeners are set up here. onCreate fetches the image URL list asynchronously and hands it
 * to consistGridView, which builds an adapter that loads each URL into a square cell. A grid tap
 * goes to PPCore and a returned activity result goes to UIHelper for the update. Either way the
 * dialog sets RESULT_OK, finishes and reports through JSONManager with the OPEN_PROFILE entry
 * taken from CallbackManager. btnClickedFlag blocks repeat grid taps until btnRelease clears it
 * 300 ms later.
 */
package com.brareno.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;

/**
 * 이미지 변경 다이얼로그
 */
public class PPSetProfileImage extends PPWhiteBaseDialog {

    /*********************************************************
     * Methods
     * ********************************************************/
    /**
     * Dialog를 초기화시킨다.<br />
     * */
    @Override
    protected void init() {
        // Picks the non-scrolling variant of the white base screen, since the GridView does its
        // own scrolling.
        layoutId = R.layout.pp_white_base_noscroll_screen;
    }

    /**
     * Dialog의 Layout을 output한다.<br />
     * 해당 메서드를 상속될 클래스에서 정의한다. output은 Layout ID로 한다.
     * */
    @Override
    protected int getContentId() {
        return R.layout.pp_white_diag_set_profile_image;
    }

    /*********************************************************
     * Dialog Specific
     * ********************************************************/
    GridView gvImage;
    /**
     * Set by the first grid tap so that further taps are ignored while the update request runs;
     * only btnRelease clears it again.
     */
    boolean btnClickedFlag = false;

    /**
     * Dialog가 create될 때에 호출된다.<br />
     * Dialog 초기화 작업을 이 메서드에서 진행한다.<br />
     * 
     * @param savedInstanceState
     *            이전 activity와 현재 activity와 이동할 때 넘어오는 parameter bundle.
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bails out before any view lookup, so an invalid instance closes the dialog without
        // touching the layout.
        if (!Utility.checkValidInstance(true)) {
            finish();
            return;
        }
        setTitle(getString(R.string.pp_profile_image));

        gvImage = (GridView) findViewById(R.id.profile_image);
        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (btnClickedFlag) {
                    return;
                }
                btnClickedFlag = true;
                // Adapter items are the URL strings from getProfileImageList, so the tapped
                // position maps straight to the URL sent to the server and echoed back in the
                // success JSON.
                final String imageUrl = (String) gvImage.getAdapter().getItem(position);
                PPCore.getInstance().setProfileImageUrl(new ApiCallbackAdapter<Boolean>() {

                    @Override
                    public void onError(Throwable e) {
                        Intent intent = new Intent();
                        intent.putExtra("error", e.toString());
                        // Errors also return RESULT_OK, so the caller can tell a failure only by
                        // the error extra, which holds the exception's text.
                        setResult(RESULT_OK, intent);
                        finish();
                        
                        // Passes false and the exception here, unlike onBackPressed, which passes
                        // true and null.
                        JSONManager.invokeOnProfileFail("image", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                        JSONManager.invokeOnViewClose(5);
                    }

                    @Override
                    public void onSuccess(Boolean model) {
                        // 성공도 결과값 OK
                        setResult(RESULT_OK);
                        finish();
                        
                        JSONManager.invokeOnProfile("image", "{\"profile_img_url\":\"" + imageUrl
                                + "\"}", CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                        // Only this grid path fires the profile-change notification; the upload
                        // path in uploadImage reports the new URL without it.
                        JSONManager.invokeOnProfileChange(null, null, true);
                        JSONManager.invokeOnViewClose(5);
                    }
                }, imageUrl);

            }
        });

        RelativeLayout albumLayout = (RelativeLayout) findViewById(R.id.la_profile_album);
        RelativeLayout cameraLayout = (RelativeLayout) findViewById(R.id.la_profile_camera);
        PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();
        // When the static flag is off, both entries are hidden and get no listeners, which leaves
        // the grid as the only way to choose an image.
        if (PPImpl.enableCameraGalleryProfile == false) {
            albumLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
        } else {
            albumLayout.setOnClickListener(new AlbumClickListener(this));
            cameraLayout.setOnClickListener(new CameraClickListener(this));
        }

        titleView.setCloseImageClickListener(new CloseClickListener(this));

        // Only onSuccess is overridden here, so the grid is filled solely when the list arrives.
        PPCore.getInstance().getProfileImageList(new ApiCallbackAdapter<List<String>>() {

            @Override
            public void onSuccess(List<String> list) {
                super.onSuccess(list);
                consistGridView(list);
            }
        });
    }

    /**
     * Wraps the URL list in an ArrayAdapter whose getView loads each image asynchronously and
     * forces each cell's height to the column width, so every cell is square.
     */
    final void consistGridView(List<String> list) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.pp_white_diag_set_profile_image_item,
                list) {

            // Cached for the whole adapter; while the grid is unmeasured it stays at 0 or -1, and
            // getView keeps calling calculateColumnWidth until it gets a positive value.
            private int columnWidth = 0;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Recycled rows are reused as they are, which is why the URL tag below is needed
                // to match late image loads to the right row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(
                            R.layout.pp_white_diag_set_profile_image_item, parent, false);
                }
                final ImageView imageView = (ImageView) convertView.findViewById(R.id.row_item);
                final String rowUrl = getItem(position);
                imageView.setTag(R.id.row_item, rowUrl);

                imageView.setImageDrawable(new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_loading_icon_default,
                        getResources()), Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()),
                        getItem(position)).setCustomImageCoord(
                        Utility.getBigProfileImageCoord(getResources())).getIcon(new PPImageCallback() {

                    @Override
                    public void onImageLoaded(BitmapDrawable icon) {
                        // A recycled view may already show a different URL by the time the
                        // download finishes, so the icon is applied only when the tag still equals
                        // this row's URL.
                        if (rowUrl != null && rowUrl.equals(imageView.getTag(R.id.row_item))) {
                            imageView.setImageDrawable(icon);
                        }
                    }
                }));

                // 가로 세로를 동일하게 한다.
                if (columnWidth <= 0) {
                    columnWidth = calculateColumnWidth();
                }
                // A value of -1 means the grid had no width yet, so the layout height is left
                // alone for this row.
                if (columnWidth != -1) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    params.height = columnWidth;
                    imageView.setLayoutParams(params);
                }

                return convertView;
            }

        };
        gvImage.setAdapter(adapter);
    }

    @SuppressLint("NewApi")
    final int calculateColumnWidth() {
        int columnWidth = 0;
        if (Build.VERSION.SDK_INT >= 16) {
            columnWidth = gvImage.getColumnWidth();
        } else {
            // GridView width / Grid column 개수, Grid view horizontal spacing 반영
            if (gvImage.getWidth() == 0) {
                columnWidth = -1;
            } else {
                int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.pp_white_base_grid_hspace);
                int numColumns = getNumGridColumns();
                columnWidth = (gvImage.getWidth() - (horizontalSpacing * (numColumns - 1))) / numColumns;
            }
        }
        return columnWidth;
    }

    /**
     * Uses the GridView's own count where the API offers it and otherwise estimates how many 80dp
     * items fit; returns -1 for an unmeasured grid.
     */
    private int getNumGridColumns() {
        int numColumns = 0;
        if (Build.VERSION.SDK_INT >= 11) {
            numColumns = gvImage.getNumColumns();
        } else {

            // 80dp 크기의 item과 horizontal spacing으로 GridView width에 들어가는 column 개수를 구한다.
            if (gvImage.getWidth() == 0) {
                numColumns = -1;
            } else {
                final int gridHSpace = getResources().getDimensionPixelSize(R.dimen.pp_white_base_grid_hspace);
                final int gridItemWidth = Utility.convertDpToPx(80, getResources());
                // The first item takes one item width and each further one takes an item plus
                // spacing; for example, 1000 px, 240 px items and 10 px spacing give (760 / 250) +
                // 1 = 3 + 1 = 4.
                numColumns = ((gvImage.getWidth() - gridItemWidth) / (gridItemWidth + gridHSpace)) + 1;
            }
        }
        return numColumns;
    }

    @Override
    public void onBackPressed() {
        finish();
        
        // Back press skips the superclass and reports a failure with true and no throwable, so the
        // host always gets a result even without a server call.
        JSONManager.invokeOnProfileFail("image", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
        JSONManager.invokeOnViewClose(5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only these two request codes, which are the ones passed to
        // UIHelper.onReturnImageGet; a cancelled pick or any other code leaves the dialog open.
        if (resultCode == RESULT_OK
                && (requestCode == 1123125 || requestCode == 1123123)) {
            ImageLibraryItem item = UIHelper.onReturnImageGet(this, data, requestCode);
            uploadImage(item);
        }
    }

    private void uploadImage(ImageLibraryItem item) {
        // A null item means the returned image couldn't be read, so an error confirm dialog is
        // shown and the dialog stays open for another try.
        if (item == null) {
            UIHelper.showConfirmDiag(this, getString(R.string.pp_err_update_memberprofile));
        } else {
            UIHelper.uploadImage(item, this, new ApiCallbackAdapter<Boolean>() {

                @Override
                public void onError(Throwable e) {
                    Intent intent = new Intent();
                    intent.putExtra("error", e.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    
                    JSONManager.invokeOnProfileFail("image", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                    JSONManager.invokeOnViewClose(5);
                }

                @Override
                public void onSuccess(Boolean model) {

                    // 성공도 결과값 OK
                    setResult(RESULT_OK);
                    finish();
                    
                    // The new URL is read back from the logged-in member after the upload; if no
                    // member is logged in, an empty URL is sent in the JSON.
                    String imageUrl = PPCore.getInstance().getLoginMember() == null ? "" : PPCore.getInstance()
                            .getLoginMember().getProfileImgUrl();
                    JSONManager.invokeOnProfile("image", "{\"profile_img_url\":\"" + imageUrl + "\"}",
                            CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                    JSONManager.invokeOnViewClose(5);
                }
            });
        }
    }

    final void btnRelease() {
        // The 300 ms delay keeps taps that arrive right after a result from starting a second
        // request.
        titleView.postDelayed(new Runnable() {

            @Override
            public void run() {
                btnClickedFlag = false;
            }
        }, 300);
    }

}
