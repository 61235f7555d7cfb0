/*
 * Lists the games owned by the signed-in member in a PPGameAdapter bound to a rounded list view.
 * reloadData fetches the member's info and the first page of games in one composite request
 * through PPCore. setGameList then fills the adapter, sets up a more button that appends later
 * pages, and writes the total count into the header text. The inherited isLoadingData flag stops a
 * second load from starting while it is set. A return from the login popup can send the user back
 * to the game instead.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.Map;

public class PPOwnGames extends PPTitleActivity {
    PPGameAdapter gameAdapter;
    RoundedRectListView gameList;

    /**
     * Request code checked in onActivityResult; a result with this code takes the login branch
     * whatever its resultCode.
     */
    private int ACTIVITY_POPUP_LOGIN = 123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!Utility.checkValidInstance(true)) {
            finish();
            return;
        }

        setTitle(getString(R.string.pp_main_me_mygame));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTIVITY_POPUP_LOGIN) {

            // Leaves for the game when the member id saved by LoginControllerDataStore differs
            // from the current login member's id, or when that member's anonymous flag is N.
            if (LoginControllerDataStore.getMemberSettingBeforeMemberId() != PPCore.getInstance().getLoginMember().getMemberId()
                    || PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N) {
                UIHelper.exitToGame(this);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Any other request that returns RESULT_OK reloads the list.
            reloadData();
        }
    }

    @Override
    int getContentId() {
        return R.layout.pp_own_games;
    }

    @Override
    void init() {
        gameList = (RoundedRectListView) findViewById(R.id.pp_main_me_games);
        gameList.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // onItemClick is left empty, and together with CHOICE_MODE_NONE this means tapping a game
        // does nothing.
        gameAdapter = new PPGameAdapter(getApplicationContext()) {
            @Override
            public void onItemClick(long appId, PPGameItem item) {
            }
        };

        gameAdapter.setListViewHeightAutoChange(gameList);
        gameList.setAdapter(gameAdapter);

        // empty view
        gameAdapter.addEmptyGoneView(findViewById(R.id.pp_main_me_own_games));

        reloadData();
    }

    @Override
    protected void reloadData() {
    	
    	// A load starts only while isLoadingData is false; setting the flag makes a repeated call
    	// during this load return without doing anything.
    	if(!isLoadingData.get()){
    		
			isLoadingData.set(true);
	        
			showLoadingSplash();
	        
				    // The games request starts from PagingParam(0L), and both sub-requests send
				    // "@self" as member_id.
				    final Map<String, Object> gameParams = new PagingParam(0L).toMap();
				    gameParams.putAll(Util.newMap("member_id", "@self"));
				    
					// Both sub-requests go out as one GET. The keys "my_info" and "my_games" must
					// match the keys read back in onSuccess.
					CompositeUrlRequest req = new CompositeUrlRequest(
					    HttpMethod.GET);
					req.addReqItem(new CompositeReqItem("my_info",
					    RequestFactory.MEMBER_INFO, Util.newMap("member_id", "@self")));
					req.addReqItem(new CompositeReqItem("my_games",
					    RequestFactory.MEMBER_APPS, gameParams));
					PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
					    @Override
					    public void onSuccess(Map<String, CompositeRespItem> resultMap) {
					        // The member info refreshes PPCore's cached contact before the games
					        // are shown.
					        MemberInfo resultInfo = (MemberInfo) resultMap.get("my_info")
					            .getResultObject();
					        PPCore.getInstance().setContact(resultInfo.getContact());
							CompositeRespItem item = resultMap.get(
							    "my_games");
							// Unchecked cast: the "my_games" result is taken to be a PagingList of
							// App.
							setGameList((PagingList<App>) item.getResultObject());
							stopLoadingSplash();
					    }
					
					    @Override
					    public void onError(Throwable error) {
					        // Errors go to gotoError; this callback does not stop the splash.
					        gotoError(error);
					    }
					}, req, null);
	}
    }

    /**
     * Replaces the adapter's contents with the given page and then installs a more listener that
     * fetches the following pages.
     */
    final void setGameList(PagingList<App> gameList) {

        // One default icon and one size are built here and shared by every item, including items
        // the more listener appends later.
        final BitmapDrawable defaultIcon = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.pp_loading_icon_game));
        final int iconDimension = getResources().getDimensionPixelSize(R.dimen.pp_img_app);

        gameAdapter.clear();
        for (App app : gameList.getList()){
            gameAdapter.add(new PPGameItem(app, defaultIcon, iconDimension));
        }
        // The loaded page's nextPageParam tells the adapter what the more button should request
        // next.
        gameAdapter.setPagingParam(gameList.nextPageParam());
        gameAdapter.setOnMoreListener(new PPGameAdapter.OnMoreListener() {
            @Override
            protected PagingParam moreButtonClicked(PagingParam paging) {
                final Map<String, Object> gameParams = paging.toMap();
                gameParams.putAll(Util.newMap("member_id", "@self"));

                PPCore.getInstance().getMemberApps(gameParams, new ApiCallbackAdapter<PagingList<App>>() {
                    @Override
                    public void onSuccess(PagingList<App> gameItemPagingList) {
                        for (App gameItem : gameItemPagingList.getList()) {
                            gameAdapter.add(new PPGameItem(gameItem, defaultIcon, iconDimension));
                        }
                        gameAdapter.notifyDataSetChanged();
                        gameAdapter.setPagingParam(gameItemPagingList.nextPageParam());
                    }
                });
                return null;
            }
        });
        gameAdapter.notifyDataSetChanged();

        Context context = getApplicationContext();
        // Picks the plural form from Utility.getPPQuantity(total); applyFormatArg then puts the
        // total into the same text view.
        String total = context.getResources().getQuantityString(R.plurals.pp_me_own_games,
                Utility.getPPQuantity(gameList.getTotal()));

        TextView ownGames = (TextView)findViewById(R.id.pp_main_me_own_games);
        ownGames .setText(total);

        Utility.applyFormatArg((TextView)findViewById(R.id.pp_main_me_own_games), gameList.getTotal());
    }

}
